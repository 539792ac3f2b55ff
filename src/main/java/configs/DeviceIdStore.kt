/*
 * Keeps one random device uuid under the key "uuid" in kuePreferences. When write-storage
 * permission is granted, it also mirrors that uuid into two hidden dot-files, one at the external
 * storage root and one in DCIM. initUuid is the entry point: it trusts preferences first, then
 * recovers the value from the root file, then from the DCIM file, and generates a new UUID only
 * when all three are empty. The two private helpers do the file I/O and swallow their own errors,
 * so a failed read looks the same as a missing file.
 */
package configs

import android.os.Environment
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.content.edit

import com.lib.common.BaseApplication
import com.lib.common.Kue
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import com.yl.lib.privacy_replace.PrivacyFile
import com.yl.lib.privacy_replace.PrivacyFileInputStream

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class DeviceIdStore {
    companion object {
        private const val uuidKey = "uuid"
        
        // 把 uuid 写入指定文件
        private fun writeUuidFile(path: String, uuid: String) {
            // Declared outside the try so that finally can still close the stream when write
            // throws partway.
            var outputStream: FileOutputStream? = null
            try {
                val file = PrivacyFile(path)
                if (!file.exists()) {
                    file.createNewFile()
                }
                // FileOutputStream(file) truncates any existing content, so a longer old id is
                // replaced rather than partly overwritten.
                outputStream = FileOutputStream(file)
                outputStream.write(uuid.toByteArray())
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        
        // 从指定文件读取 uuid，文件不存在或出错时返回空串
        private fun readUuidFile(path: String): String {
            var inputStream: FileInputStream? = null
            try {
                val file = PrivacyFile(path)
                if (!file.exists()) {
                    return ""
                }
                inputStream = PrivacyFileInputStream(file)
                // The buffer is sized from available(), which for a local file is its remaining
                // length. An empty file gives an empty array and so returns "".
                val bytes = ByteArray(inputStream.available())
                inputStream.read(bytes)
                // Kotlin's String(ByteArray) and toByteArray() both use UTF-8, so the text
                // round-trips with writeUuidFile.
                return String(bytes)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Reached only after an exception, since both normal paths return earlier.
            return ""
        }
        
        fun initUuid() {
            try {
                // getString can yield null, which the check below treats the same as an empty
                // string.
                val uuid = (Kue.context().kuePreferences().getString(uuidKey, ""))
                val suffix = FileSuffixes.suffixOf("ttbs")
                // Both paths end in the same hidden name, so a uuid survives loss of the
                // preference entry as long as either file remains.
                val rootFilePath = PrivacyProxyCall.Proxy.getExternalStorageDirectory().absolutePath + File.separator + ".$suffix"
                val dcimFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + ".$suffix"

                val hasWriteExternalStorage = ContextCompat.checkSelfPermission(
                    BaseApplication.context(), 
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                // SP 里面没有
                if (uuid==null || TextUtils.isEmpty(uuid)) {
                    // 外部文件只在获得存储权限时读写
                    if (hasWriteExternalStorage) {
                        // Both files are read before deciding, and root wins over DCIM when both
                        // hold a value. For example, root "a" and DCIM "b" leave preferences and
                        // DCIM both holding "a".
                        val rootUuid = readUuidFile(rootFilePath)
                        val dcimUuid = readUuidFile(dcimFilePath)
                        if (!TextUtils.isEmpty(rootUuid)) {
                            writeUuidFile(dcimFilePath, rootUuid)
                            Kue.context().kuePreferences().edit { putString(uuidKey, rootUuid) }
                        } else if (!TextUtils.isEmpty(dcimUuid)) {
                            writeUuidFile(rootFilePath, dcimUuid)
                            Kue.context().kuePreferences().edit { putString(uuidKey, dcimUuid) }
                        } else {
                            // Preferences are written before the files. If both file writes fail
                            // silently the id is still kept, and the next call finds it in
                            // preferences and tries the files again.
                            val newUuid = UUID.randomUUID().toString()
                            Kue.context().kuePreferences().edit { putString(uuidKey, newUuid) }
                            writeUuidFile(dcimFilePath, newUuid)
                            writeUuidFile(rootFilePath, newUuid)
                        }
                    } else {
                        // Without the permission no file is read or written, so the uuid lives
                        // only in preferences.
                        val newUuid = UUID.randomUUID().toString()
                        Kue.context().kuePreferences().edit { putString(uuidKey, newUuid) }
                    }
                } else if (hasWriteExternalStorage) {
                    // On every call with a stored id and the permission, both files are rewritten.
                    // This recreates a deleted copy and replaces a differing one with the
                    // preference value.
                    writeUuidFile(rootFilePath, uuid)
                    writeUuidFile(dcimFilePath, uuid)
                }
            } catch (e: Exception) {
                // Any exception, including one from the permission check or path lookup, is
                // printed and not rethrown, so callers get no signal that initialisation failed.
                e.printStackTrace()
            }
        }
    }
}
