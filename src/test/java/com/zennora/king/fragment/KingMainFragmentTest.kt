/*
 * Launches the shell's MainActivity and checks the tabbed home: its four tab fragments, how bottom
 * navigation swaps them, and the press-back-twice rule. Before each launch, setUp marks the
 * agreement as accepted earlier and sets the review flag, so the splash leads directly to
 * KingMainFragment. launchToHome runs one second of main-looper time and reads the router's
 * current fragment. Tabs are added only when first selected and are later hidden rather than
 * removed; shown() and the isAdded checks tell these states apart.
 */
package com.zennora.king.fragment

import aa.w001.MainActivity
import aa.w001.ShellTestSupport
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import com.brivotra.module.mine.component.MineFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zennora.king.R
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KingMainFragmentTest {

    @Before
    fun setUp() {
        ShellTestSupport.agreedEarlier()
        // in review the splash page goes straight to the tabbed home
        Constants.AppSettings.isDynamicReview = true
    }

    /**
     * Advances the paused main looper's clock by the given time, running every posted or delayed
     * task due within it. Duration.ZERO runs only the work that is already due.
     */
    private fun idle(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    private fun launchToHome(): Pair<MainActivity, KingMainFragment> {
        val activity = ShellTestSupport.launchMain().get()
        idle(Duration.ofMillis(1000))
        // The cast fails the test if anything other than KingMainFragment is on top after the
        // splash.
        return activity to activity.mRouter!!.currentFragment as KingMainFragment
    }

    private fun navigation(home: KingMainFragment) =
        home.requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation)

    /**
     * A tab counts as visible only when it is added and not hidden. A tab that was never selected
     * is not added at all.
     */
    private fun shown(fragment: androidx.fragment.app.Fragment) = fragment.isAdded && !fragment.isHidden

    @Test
    fun bottomNavigationSwitchesTheFourTabsByHideAndShow() {
        val (_, home) = launchToHome()
        val tabs = home.fragments
        assertEquals(4, tabs.size)
        assertTrue(tabs[0] is ZyRunFragment)
        assertTrue(tabs[1] is LifeFragment)
        assertTrue(tabs[2] is WebTwoFragment)
        assertTrue(tabs[3] is MineFragment)
        assertTrue(shown(tabs[0]))
        // Only the first tab is added at launch; the others are created on first selection.
        assertFalse(tabs[1].isAdded)

        // Setting selectedItemId fires the navigation's selection listener just as a tap does. The
        // idle then commits the fragment transaction.
        navigation(home).selectedItemId = R.id.hw_navigation_two
        idle(Duration.ZERO)
        assertTrue(shown(tabs[1]))
        assertTrue(tabs[0].isAdded && tabs[0].isHidden)

        navigation(home).selectedItemId = R.id.hw_navigation_four
        idle(Duration.ZERO)
        assertTrue(shown(tabs[3]))
        assertTrue(tabs[1].isHidden)
        // currentIndex is the 0-based position in fragments, so the fourth item gives 3.
        assertEquals(3, home.currentIndex)
    }

    @Test
    fun reselectingTheCurrentTabDoesNothing() {
        val (_, home) = launchToHome()
        val tabs = home.fragments
        navigation(home).selectedItemId = R.id.hw_navigation_three
        idle(Duration.ZERO)

        // Selecting the same item again must leave the index, the visibility and the added set as
        // they were.
        navigation(home).selectedItemId = R.id.hw_navigation_three
        idle(Duration.ZERO)

        assertEquals(2, home.currentIndex)
        assertTrue(shown(tabs[2]))
        assertTrue(tabs[0].isHidden)
        assertFalse(tabs[1].isAdded)
        assertFalse(tabs[3].isAdded)
    }

    @Test
    fun backShowsPressAgainThenASecondPressWithinFiveSecondsGoesHome() {
        val (activity, _) = launchToHome()

        // A full key press, down then up, is sent the way the system delivers it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(Duration.ZERO)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // The first press only shows the toast and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // 4900 ms of looper time keeps the second press inside the five-second window.
        idle(Duration.ofMillis(4900))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home?.action)
        assertTrue(home!!.hasCategory(Intent.CATEGORY_HOME))
        // The second press sends an ACTION_MAIN/CATEGORY_HOME intent instead of finishing, so the
        // activity moves to the background and stays alive.
        assertFalse(activity.isFinishing)
    }
}
