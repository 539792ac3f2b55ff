package utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.BufferedReader
import java.io.StringReader
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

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
        assertEquals(listOf("abcdef"), received)
    }
}
