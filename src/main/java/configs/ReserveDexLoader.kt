package configs

import android.content.Context
import java.io.File
import java.util.zip.ZipInputStream

/**
 * The reserve copy of the downloadable data files, packed as a zip in the assets: unpacked into
 * files/mx/ls/, where AssetLoader reads them when no downloaded copy exists.
 */
object ReserveDexLoader {
    @JvmStatic
    fun unzipAsset(context: Context, assetName: String) {
        val dir = File(context.filesDir, "mx/ls")
        dir.mkdirs()
        ZipInputStream(context.assets.open(assetName)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(dir, entry.name)
                // Entries whose resolved path falls outside dir, such as "../x", are skipped. The
                // trailing separator also rejects a sibling such as mx/ls2.
                if (out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                    if (entry.isDirectory) out.mkdirs()
                    else {
                        out.parentFile?.mkdirs()
                        // copyTo reads only to the end of the current entry, leaving the stream
                        // ready for nextEntry; an existing file is overwritten.
                        out.outputStream().use { zip.copyTo(it) }
                    }
                }
                entry = zip.nextEntry
            }
        }
    }
}
