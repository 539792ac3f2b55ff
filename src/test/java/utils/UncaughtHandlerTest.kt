/*
 * Checks that UncaughtHandler passes a crash on to the default handler that was installed before
 * it was created.
 */
package utils

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UncaughtHandlerTest {

    @Test
    fun crashesGoOnToThePreviousHandler() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        try {
            var received: Throwable? = null
            Thread.setDefaultUncaughtExceptionHandler { _, e -> received = e }
            val crash = IllegalStateException("boom")
            // The handler is created after the recording handler is installed, so that is the
            // handler it must forward to; the finally block restores the real default for other
            // tests.
            UncaughtHandler().uncaughtException(Thread.currentThread(), crash)
            assertSame(crash, received)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
