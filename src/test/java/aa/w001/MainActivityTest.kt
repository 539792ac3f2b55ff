/*
 * Checks MainActivity's routing between the splash, splash-ad and home fragments under
 * Robolectric's main looper, where idle advances the clock and runs the tasks that fall due. Every
 * test starts from ShellTestSupport's agreed-earlier state with ads on and review off. Setting
 * isDynamicReview to true sends the splash to the tabbed home instead of the splash ad. The
 * timings pinned here: the splash gives way at 1000 ms but not at 900. A return after 30 s in the
 * background shows the splash ad, while 29.9 s does not.
 */
package aa.w001

import android.app.Application
import android.content.Intent
import app.AppLifecycleObserver
import com.google.wifi.component.SplashAdFragment
import com.google.wifi.component.SplashFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lib.common.router.RouteNavigator
import com.zennora.king.fragment.KingMainFragment
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // Runs first because it resets the process-wide SDK state. The static flags after it are
        // reset here for each test, since earlier tests change them.
        ShellTestSupport.agreedEarlier()
        Constants.AppSettings.isDynamicReview = false
        Constants.AppSettings.isAdOpen = true
    }

    private fun launch(): ActivityController<MainActivity> = ShellTestSupport.launchMain()

    private fun idle(time: Duration) = ShellTestSupport.idle(time)

    private fun top(activity: MainActivity) = activity.mRouter!!.currentFragment

    /** AppLifecycleObserver times the stay in the background with the wall clock: its pause time is moved back. */
    private fun backgroundFor(time: Duration) {
        // Reads Application's private callback list by reflection. single() fails unless exactly
        // one AppLifecycleObserver is registered.
        val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(RuntimeEnvironment.getApplication()) as List<*>
        // Moving pauseTime back by, for example, 30000 ms makes the wall-clock gap read 30 s
        // without waiting. idle then moves the looper clock by the same amount.
        callbacks.filterIsInstance<AppLifecycleObserver>().single().pauseTime -= time.toMillis()
        idle(time)
    }

    @Test
    fun splashGoesToSplashAdOneSecondAfterTheTabsWhenAdsAreOn() {
        val activity = launch().get()
        assertTrue(top(activity) is SplashFragment)
        assertEquals("/app/splash", RouteNavigator.currentLocation)

        idle(Duration.ofMillis(1000))
        assertTrue(top(activity) is SplashAdFragment)
        assertEquals("/app/splashAd", RouteNavigator.currentLocation)
    }

    @Test
    fun leavingTheSplashWithinTheSecondDropsItsNavigation() {
        // The activity is destroyed before 1000 ms pass, and the location stays "/app/splash"
        // afterwards.
        launch().pause().stop().destroy()
        idle(Duration.ofMillis(1000))
        assertEquals("/app/splash", RouteNavigator.currentLocation)
    }

    @Test
    fun splashGoesToTheTabbedHomeInReview() {
        Constants.AppSettings.isDynamicReview = true
        val since = System.currentTimeMillis()
        val activity = launch().get()

        // The 900 ms check followed by 100 more pins the switch to the window between 900 and 1000
        // ms.
        idle(Duration.ofMillis(900))
        assertTrue(top(activity) is SplashFragment)
        idle(Duration.ofMillis(100))
        assertTrue(top(activity) is KingMainFragment)
        assertEquals("/moudle_king/king_index", RouteNavigator.currentLocation)
        ShellTestSupport.assertSplashGaveWay(activity, since)
    }

    @Test
    fun consumeIntentTaskHandsTheNewIntentOutOnce() {
        val controller = launch()
        controller.newIntent(Intent("push.open").putExtra("id", 7))

        val first = controller.get().consumeIntentTask()
        assertEquals("push.open", first?.action)
        assertEquals(7, first?.getIntExtra("id", 0))
        // The second call returns null, so the intent is handed out only once.
        assertNull(controller.get().consumeIntentTask())
    }

    @Test
    fun hotStartAfterThirtySecondsShowsSplashAdUntilItsTimeoutThenReturnsAndForwardsTheIntent() {
        Constants.AppSettings.isDynamicReview = true
        val controller = launch()
        val activity = controller.get()
        idle(Duration.ofMillis(1000))
        val home = top(activity)
        assertTrue(home is KingMainFragment)

        var forwarded: Intent? = null
        // Catches the intent that MainActivity forwards on "PUSHGO" once the splash ad is over.
        LiveEventBus.get<Intent>("PUSHGO").observeForever { forwarded = it }
        controller.newIntent(Intent("push.open"))
        controller.pause().stop()
        backgroundFor(Duration.ofSeconds(30))
        // Review is turned off before the return, so the hot start takes the splash-ad route.
        Constants.AppSettings.isDynamicReview = false
        controller.start().resume()
        idle(Duration.ZERO)
        assertTrue(top(activity) is SplashAdFragment)
        idle(Duration.ofMillis(6000))

        assertTrue(activity.inHotState())
        // Same instance (===): the home fragment was kept under the ad and came back, rather than
        // being built again.
        assertTrue(top(activity) === home)
        assertEquals("/moudle_king/king_index", RouteNavigator.currentLocation)
        assertNotNull(forwarded)
        assertEquals("push.open", forwarded?.action)
    }

    @Test
    fun shortBackgroundStayIsNoHotStart() {
        Constants.AppSettings.isDynamicReview = true
        val controller = launch()
        val activity = controller.get()
        idle(Duration.ofMillis(1000))
        val home = top(activity)

        controller.pause().stop()
        // 100 ms short of the 30 s that triggers a hot start in the test above.
        backgroundFor(Duration.ofMillis(29_900))
        controller.start().resume()
        idle(Duration.ZERO)

        assertTrue(top(activity) === home)
        assertTrue(!activity.inHotState())
    }
}
