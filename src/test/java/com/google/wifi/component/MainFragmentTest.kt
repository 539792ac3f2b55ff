/*
 * Robolectric tests of the index page reached from a cold start. The index hosts the
 * KingMainFragment tab shell with four navigation items, and back opens the exit dialog. With a
 * stored time point in the future, back instead asks to press again and then sends the user home.
 * setUp marks the agreement as given, turns dynamic review off and ads on, and removes the network
 * so launch goes straight on to the index.
 */
package com.google.wifi.component

import aa.w001.MainActivity
import aa.w001.ShellTestSupport
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.wifi.R
import com.zennora.king.fragment.KingMainFragment
import component.BackDialog
import configs.Constants
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    @Before
    fun setUp() {
        ShellTestSupport.agreedEarlier()
        Constants.AppSettings.isDynamicReview = false
        Constants.AppSettings.isAdOpen = true
        // no network: the splash-ad page goes on to /app/index at once
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    private fun idle(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    private fun launchToIndex(): MainActivity {
        val activity = ShellTestSupport.launchMain().get()
        // 1000 ms of looper time covers launch. The zero-length idle then runs anything posted at
        // that moment, after which the index must be on top.
        idle(Duration.ofMillis(1000))
        idle(Duration.ZERO)
        assertTrue(activity.mRouter!!.currentFragment is MainFragment)
        return activity
    }

    private fun pressBack(activity: MainActivity) {
        // A full down and up pair is sent, then the looper is drained so the handling runs.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(Duration.ZERO)
    }

    @Test
    fun indexHostsTheTabShell() {
        val index = launchToIndex().mRouter!!.currentFragment as MainFragment

        val shell = index.childFragmentManager.findFragmentById(R.id.main_tab_shell)
        assertTrue(shell is KingMainFragment)
        val navigation = shell!!.requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation)
        assertEquals(4, navigation.menu.size())
    }

    @Test
    fun backOpensTheExitDialogThroughTheDialogPool() {
        val activity = launchToIndex()

        pressBack(activity)
        // the pool's worker hands the dialog to the main thread
        var dialog = activity.supportFragmentManager.findFragmentByTag("back")
        // Polls in real time for up to 5 s. Each 20 ms sleep lets the other thread post, and each
        // idle runs what it posted; if the tag never appears, the assertion below fails.
        val end = System.nanoTime() + 5_000_000_000L
        while (dialog == null && System.nanoTime() < end) {
            Thread.sleep(20)
            idle(Duration.ZERO)
            dialog = activity.supportFragmentManager.findFragmentByTag("back")
        }

        // The dialog shows without leaving the index or starting any activity.
        assertTrue(dialog is BackDialog)
        assertTrue(activity.mRouter!!.currentFragment is MainFragment)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun beforeTheStoredTimePointBackAsksToPressAgainThenGoesHome() {
        val activity = launchToIndex()
        // Stores a time point one hour (3,600,000 ms) ahead under the onBackPress_ key. commit
        // writes it before the first press reads it.
        kuePreferences(activity).edit()
            .putLong("onBackPress_" + Constants.backPressKeySuffix(), System.currentTimeMillis() + 3_600_000L)
            .commit()

        pressBack(activity)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // The second press comes 4000 ms of looper time later and still leads to the HOME intent,
        // with no exit dialog added.
        idle(Duration.ofMillis(4000))
        pressBack(activity)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home?.action)
        assertTrue(home!!.hasCategory(Intent.CATEGORY_HOME))
        assertNull(activity.supportFragmentManager.findFragmentByTag("back"))
    }
}
