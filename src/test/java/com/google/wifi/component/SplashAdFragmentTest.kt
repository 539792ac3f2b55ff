/*
 * Robolectric tests of the splash-ad page on cold start. The page gives way to /app/index after a
 * six-second timeout, or at once when there is no network, and it ignores back. setUp marks the
 * agreement as given, turns dynamic review off and ads on. launchToSplashAd idles 1000 ms of
 * looper time so the splash-ad page is on top.
 */
package com.google.wifi.component

import aa.w001.MainActivity
import aa.w001.ShellTestSupport
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import com.lib.common.router.RouteNavigator
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdFragmentTest {

    @Before
    fun setUp() {
        ShellTestSupport.agreedEarlier()
        Constants.AppSettings.isDynamicReview = false
        Constants.AppSettings.isAdOpen = true
    }

    private fun idle(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    /** Launches the app as far as the splash-ad page. */
    private fun launchToSplashAd(): MainActivity {
        val activity = ShellTestSupport.launchMain().get()
        idle(Duration.ofMillis(1000))
        return activity
    }

    private fun top(activity: MainActivity) = activity.mRouter!!.currentFragment

    @Test
    fun coldStartGoesToTheIndexAfterTheSixSecondTimeout() {
        val since = System.currentTimeMillis()
        val activity = launchToSplashAd()
        assertTrue(top(activity) is SplashAdFragment)

        // The timeout counts from after the launch idle. At 5900 ms the splash page is still
        // there, and the next 100 ms (6000 in all) replaces it with MainFragment.
        idle(Duration.ofMillis(5900))
        assertTrue(top(activity) is SplashAdFragment)
        idle(Duration.ofMillis(100))
        assertTrue(top(activity) is MainFragment)
        assertEquals("/app/index", RouteNavigator.currentLocation)
        ShellTestSupport.assertSplashGaveWay(activity, since)
    }

    @Test
    fun withoutNetworkTheColdStartGoesToTheIndexAtOnce() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)

        val activity = launchToSplashAd()
        idle(Duration.ZERO)

        assertTrue(top(activity) is MainFragment)
        assertEquals("/app/index", RouteNavigator.currentLocation)
        // No back-stack entries remain, so back from the index has no splash page to return to.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun backOnTheSplashAdPageIsSwallowed() {
        val activity = launchToSplashAd()
        val splashAd = top(activity)
        assertTrue(splashAd is SplashAdFragment)

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(Duration.ZERO)

        // After a full back press, the same splash instance stays on top and the activity is not
        // finishing.
        assertTrue(top(activity) === splashAd)
        assertTrue(!activity.isFinishing)
    }
}
