package configs

import aa.w001.ShellTestSupport
import app.sdk.SdkTestSupport
import backend.BackendServer
import com.android.sdk.mod.component.KLBaseApplication

/**
 * The app after the user's privacy agreement (what PrivacyAgreementHandler does on it), with its
 * backend being the stand-in.
 */
object NetTestSupport {
    /**
     * Each call starts a new server. Components are initialised after it starts, and settle waits
     * for their start-up calls.
     */
    fun agreedApp(): BackendServer {
        // the pages an earlier test left open would make their own calls on a token change
        ShellTestSupport.releaseEarlierPages()
        SdkTestSupport.resetProcessState()
        val server = BackendServer.start()
        KLBaseApplication.getInstance().initComponents()
        SdkTestSupport.settle()
        return server
    }

    /** Runs the main looper while the background calls go on, until [done] or 10 s. */
    fun waitUntil(done: () -> Boolean) = SdkTestSupport.waitUntil("the background calls", done)
}
