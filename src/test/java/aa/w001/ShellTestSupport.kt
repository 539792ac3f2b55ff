package aa.w001

import android.os.Looper
import app.sdk.SdkTestSupport
import backend.BackendServer
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.mod.utils.LauncherSP
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.lib.common.livedata.HotStartFlag
import com.lib.common.livedata.LiveStates
import livedata.CoinInfoLiveData
import livedata.LiveDataHolder
import livedata.LoginLiveData
import livedata.TokenLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The main shell as the launcher opens it on a phone where the user agreed in an earlier session. */
object ShellTestSupport {

    /**
     * The stored agreement: the SDK starts with the process, as it does at every later start (its
     * once-per-process state is set back first, as in a new process).
     */
    fun agreedEarlier() {
        // The reset comes first so that start-up runs again as in a new process.
        SdkTestSupport.resetProcessState()
        BackendServer.start()
        // The agreement is stored before initPrivacyPolicy so the SDK starts as it does for a user
        // who agreed.
        LauncherSP.setAgreementUserDialogShowed()
        KLBaseApplication.getInstance().initPrivacyPolicy()
        SdkTestSupport.settle()
    }

    /**
     * The pages observe the app's process-wide LiveData through shared observer objects (the
     * splash page's token observer, the mine tab's lambdas): the pages that an earlier test left
     * open let go of them before another MainActivity starts, and their shared flag of a
     * closing soft keyboard is cleared; ARouter, set up once per process, starts the pages of its
     * activity routes from this test's application.
     */
    fun releaseEarlierPages() {
        LiveStates.softInputClosing = false
        // _ARouter.mContext is static, hence set(null, ...). Otherwise it would keep the
        // application of the first test that set it up.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // mObservers is private to LiveData, so it is read by reflection.
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        for (data in listOf<LiveData<*>>(TokenLiveData, UserLiveData, CoinInfoLiveData, WxBindStateLiveData,
                LiveDataHolder, LoginLiveData, HotStartFlag)) {
            @Suppress("UNCHECKED_CAST")
            (observers.get(data) as Iterable<Map.Entry<Observer<Any?>, *>>).map { it.key }.forEach { data.removeObserver(it) }
        }
    }

    fun launchMain(): ActivityController<MainActivity> {
        // This must run before the activity is built, or pages from earlier tests keep the shared
        // observers.
        releaseEarlierPages()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // idle(ZERO) runs the work posted during setup without advancing the clock.
        idle(Duration.ZERO)
        return controller
    }

    /**
     * After a cold start the main page is the only page: the splash pages before it closed, and the
     * splash page's statistics (sent as it closes) reached the server.
     */
    fun assertSplashGaveWay(activity: MainActivity, since: Long) {
        // Zero back-stack entries means no splash fragment is left below the home.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        SdkTestSupport.waitUntil("startup_home_page statistics") {
            // Comparing ts with since keeps a record from an earlier test from passing.
            SdkTestSupport.reportRecords().any { it["sub_en"] == "startup_home_page" && it["ts"]!!.toLong() >= since }
        }
    }

    fun idle(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }
}
