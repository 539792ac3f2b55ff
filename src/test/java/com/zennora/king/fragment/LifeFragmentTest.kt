/*
 * Checks the life tab, the second home tab, for its check-in icons, stopwatch, rotating tips and
 * links to the BMI and family health pages. openLife launches the home, selects the second tab,
 * and asserts that it is a LifeFragment before handing back the activity and that tab's view. The
 * stopwatch test waits in real time, with waitUntil and Thread.sleep, then idles the main looper
 * so that posted text updates land before it reads them.
 */
package com.zennora.king.fragment

import android.view.View
import android.widget.TextView
import app.sdk.SdkTestSupport.waitUntil
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.selectTab
import com.zennora.king.KingTestSupport.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LifeFragmentTest {

    private fun openLife(): Pair<aa.w001.MainActivity, View> {
        val (activity, home) = launchHome()
        val life = selectTab(home, com.zennora.king.R.id.hw_navigation_two)
        assertTrue(life is LifeFragment)
        return activity to life.requireView()
    }

    @Test
    fun aCheckInGreysAndDisablesItsIcon() {
        val (_, page) = openLife()
        // The check-in greys out and disables only the clicked icon; the hardware layer type is
        // the sign of the greying. The fifth icon stays enabled.
        val icon = page.findViewById<View>(R.id.iv_fun_4)
        icon.performClick()
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast())
        assertFalse(icon.isEnabled)
        assertEquals(View.LAYER_TYPE_HARDWARE, icon.layerType)
        assertTrue(page.findViewById<View>(R.id.iv_fun_5).isEnabled)
    }

    @Test
    fun theStopwatchShowsTheFirstSecondAfterOneSecondThenStopsAndClears() {
        val (_, page) = openLife()
        val time = page.findViewById<TextView>(R.id.tv_time)
        val button = page.findViewById<TextView>(R.id.tv_btn_time)

        // The one button cycles through three states, start, stop and clear, and shows a different
        // label in each.
        button.performClick()
        assertEquals("结束计时", button.text.toString())
        idle()
        // Right after start, the display still reads zero.
        assertEquals("00:00:00", time.text.toString())
        waitUntil("first second") { time.text.toString() != "00:00:00" }
        // The first change must be exactly one second, with no second skipped.
        assertEquals("00:00:01", time.text.toString())

        button.performClick()
        assertEquals("计时清零", button.text.toString())
        idle()
        val stopped = time.text.toString()
        // 1.2 s of real time would cover at least one tick if the stopwatch were still running, so
        // unchanged text proves it stopped.
        Thread.sleep(1200)
        idle()
        assertEquals(stopped, time.text.toString())

        button.performClick()
        assertEquals("开始计时", button.text.toString())
        // The third click resets the display to zero and returns the button to its start label.
        assertEquals("00:00:00", time.text.toString())
    }

    @Test
    fun theTipsButtonCyclesTheTenTips() {
        val (_, page) = openLife()
        val tip = page.findViewById<TextView>(R.id.tv_knowledge)
        // Eleven clicks over ten tips: the first ten are all different and the eleventh equals the
        // first, so the list wraps after ten.
        val shown = (1..11).map {
            page.findViewById<View>(R.id.tv_knowledge_switch).performClick()
            tip.text.toString()
        }
        assertEquals("当看到喜欢的人或物时，人的瞳孔将放大45%", shown[0])
        assertEquals(10, shown.take(10).toSet().size)
        assertEquals(shown[0], shown[10])
    }

    @Test
    fun itsLinksOpenBmiAndFamilyHealth() {
        val (activity, page) = openLife()
        page.findViewById<View>(R.id.layout_life_f_1).performClick()
        idle()
        assertTrue(top(activity) is KingBmiFragment)
        // Returns to the life tab before its second link is clicked.
        activity.mRouter!!.back()

        page.findViewById<View>(R.id.layout_life_f_2).performClick()
        idle()
        assertTrue(top(activity) is HomeHealthFragment)
    }
}
