/*
 * Writes an AES/ECB data file under filesDir/mx/ls and checks that AssetLoader decrypts it and
 * hands over the plain text. It also checks that read progress is reported until the count reaches
 * the encrypted size, and that the reports stop after that.
 */
package utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class AssetLoaderTest {

    @Test
    fun encryptedDataFileIsDecryptedAndItsProgressReportedUntilFullyRead() {
        val app = RuntimeEnvironment.getApplication()
        // a data file as the loader expects it: AES/ECB over whole 16-byte blocks with the first 16 bytes of the key
        val plain = "first line 0001\nsecond line 002\n"
        val key = SecretKeySpec("AES_KEY_PLACEHOLDER".toByteArray().copyOf(16), "AES")
        val encrypted = Cipher.getInstance("AES/ECB/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key) }
            .doFinal(plain.toByteArray())
        File(app.filesDir, "mx/ls").mkdirs()
        File(app.filesDir, "mx/ls/bb.txt").writeBytes(encrypted)

        var data: String? = null
        val progress = mutableListOf<Long>()
        AssetLoader().loadEncryptedAsset(app, "bb.txt", object : BatchFileReader.DataCallback {
            override fun onProgress(progressBytes: Long) {
                progress.add(progressBytes)
            }

            override fun onData(text: String) {
                data = text
            }
        })
        // The loader works in the background, so the loop sleeps and idles the main looper in 100
        // ms steps until both the text and the final progress value arrive, for at most 10
        // seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while ((data == null || progress.lastOrNull() != encrypted.size.toLong()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertEquals(plain, data)
        assertEquals(encrypted.size.toLong(), progress.last())

        // once everything is read the progress reports stop
        val reports = progress.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(reports, progress.size)
    }
}
