/*
 * Feeds BatchFileReader from in-memory readers and checks that it concatenates lines with every
 * space removed, delivers the text through onData, and returns only after the callback has
 * finished. A reader whose readLine always throws must not leave read running: the call, made on a
 * separate thread, has to end within 10 seconds.
 */
package utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BatchFileReaderTest {

    @Test
    fun linesAreDeliveredJoinedWithoutSpaces() {
        val received = mutableListOf<String>()
        val done = CountDownLatch(1)
        BatchFileReader.read(BufferedReader(StringReader("a b c\n d e\nf")), object : BatchFileReader.DataCallback {
            override fun onProgress(progress: Long) {}

            override fun onData(data: String) {
                synchronized(received) { received.add(data) }
                done.countDown()
            }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // The three lines, spaces and all, become the single string abcdef, so the whole input
        // arrives as one batch.
        assertEquals(listOf("abcdef"), received)
    }

    @Test
    fun readReturnsOnlyOnceEveryBatchIsHandled() {
        val received = mutableListOf<String>()
        BatchFileReader.read(BufferedReader(StringReader("a\nb")), object : BatchFileReader.DataCallback {
            override fun onProgress(progress: Long) {}

            override fun onData(data: String) {
                Thread.sleep(1500)
                synchronized(received) { received.add(data) }
            }
        })
        // The callback sleeps 1.5 s, and the list is read right after read returns with no wait,
        // so it holds ab only if read waited for the callback to finish.
        assertEquals(listOf("ab"), synchronized(received) { received.toList() })
    }

    @Test
    fun aReadErrorEndsTheRead() {
        val failing = object : BufferedReader(StringReader("")) {
            override fun readLine(): String = throw IOException("read error")
        }
        val reading = thread {
            BatchFileReader.read(failing, object : BatchFileReader.DataCallback {
                override fun onProgress(progress: Long) {}

                override fun onData(data: String) {}
            })
        }
        reading.join(10_000)
        assertFalse(reading.isAlive)
    }
}
