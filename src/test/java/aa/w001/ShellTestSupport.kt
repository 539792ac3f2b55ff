package aa.w001

import android.os.Looper
import app.sdk.SdkTestSupport
import backend.BackendServer
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.mod.utils.LauncherSP
import androidx.lifecycle.Observer
import livedata.TokenLiveData
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The main shell as the launcher opens it on a phone where the user agreed in an earlier session. */
object ShellTestSupport {

    /** The stored agreement: the SDK starts with the process, as it does at every later start. */
    fun agreedEarlier() {
        BackendServer.start()
        LauncherSP.setAgreementUserDialogShowed()
        KLBaseApplication.getInstance().initPrivacyPolicy()
        SdkTestSupport.settle()
    }

    /**
     * The splash page observes the token through one shared observer object: the page that an
     * earlier test left open lets go of it before another MainActivity starts.
     */
    fun releaseEarlierSplash() {
        val observer = Class.forName("com.google.wifi.component.SplashFragment\$BooleanObserver").getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)
        @Suppress("UNCHECKED_CAST")
        TokenLiveData.removeObserver(observer as Observer<Boolean?>)
    }

    fun launchMain(): ActivityController<MainActivity> {
        releaseEarlierSplash()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(Duration.ZERO)
        return controller
    }

    fun idle(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }
}
