/*
 * Opens the screen-check page from the first tab and taps its root layout four times, reading the
 * ColorDrawable background after each tap. It checks that three colours cycle and the fourth tap
 * wraps to the first, and that back returns to the home.
 */
package com.zennora.king.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenCheckFragmentTest {

    @Test
    fun eachTapCyclesTheBackgroundColour() {
        val (activity, home) = launchHome()
        home.fragments[0].requireView().findViewById<View>(R.id.layout_fun_screen).performClick()
        idle()
        val root = (top(activity) as ScreenCheckFragment).requireView().findViewById<View>(R.id.layout_root)

        val seen = (1..4).map {
            root.performClick()
            (root.background as ColorDrawable).color
        }
        // Three colours in turn, then the first again, so the cycle length is three.
        assertEquals(listOf("#F1FC00", "#002EFC", "#FC0300", "#F1FC00").map { Color.parseColor(it) }, seen)

        root.findViewById<View>(com.zennora.king.R.id.iv_back).performClick()
        idle()
        assertTrue(top(activity) is KingMainFragment)
    }
}
