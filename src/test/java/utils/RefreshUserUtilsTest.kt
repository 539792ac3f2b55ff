/*
 * Runs RefreshUserUtils.getUserTokenInfo with no token stored and checks that the login check
 * finishes through its success callback.
 */
package utils

import configs.Constants
import configs.NetTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class RefreshUserUtilsTest {

    @Test
    fun withNoTokenStoredTheLoginCheckRunsAndAnswers() {
        NetTestSupport.agreedApp()
        assertEquals("", Constants.settings.token)

        // The answer may arrive on another thread, so it is held in an AtomicReference and the
        // test waits until either callback has set it; fail comes from the first lambda and
        // success from the trailing one.
        val answer = AtomicReference<String>()
        RefreshUserUtils.getUserTokenInfo(RuntimeEnvironment.getApplication(), { answer.set("fail") }) { answer.set("success") }
        NetTestSupport.waitUntil { answer.get() != null }
        assertEquals("success", answer.get())
    }
}
