package configs

import android.os.Looper
import app.sdk.SdkTestSupport
import backend.BackendServer
import com.android.sdk.mod.component.KLBaseApplication
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app after the user's privacy agreement (what PrivacyAgreementHandler does on it), with its
 * backend being the stand-in.
 */
object NetTestSupport {
    fun agreedApp(): BackendServer {
        SdkTestSupport.resetProcessState()
        val server = BackendServer.start()
        KLBaseApplication.getInstance().initComponents()
        SdkTestSupport.settle()
        return server
    }

    /** Runs the main looper while the background calls go on, until [done] or 10 s. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(done())
    }
}
