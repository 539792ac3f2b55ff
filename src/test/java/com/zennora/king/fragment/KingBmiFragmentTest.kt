/*
 * Drives the BMI page, which is opened from the second home tab, and checks both its calculation
 * and its input checks under Robolectric. openBmi launches the home, selects the second tab,
 * clicks the BMI link and runs the main looper. It then returns the view of the fragment the
 * router shows on top. Each test fills the height and weight fields, clicks the next button, and
 * reads either the result text or the latest toast.
 */
package com.zennora.king.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.selectTab
import com.zennora.king.KingTestSupport.top
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KingBmiFragmentTest {

    private fun openBmi(): View {
        val (activity, home) = launchHome()
        selectTab(home, com.zennora.king.R.id.hw_navigation_two).requireView()
            .findViewById<View>(R.id.layout_life_f_1).performClick()
        idle()
        // The cast fails the test with a ClassCastException if the link opened any page other than
        // KingBmiFragment.
        return (top(activity) as KingBmiFragment).requireView()
    }

    @Test
    fun heightAndWeightGiveTheBmi() {
        val page = openBmi()
        page.findViewById<EditText>(R.id.et_height).setText("160")
        page.findViewById<EditText>(R.id.et_weight).setText("64")
        page.findViewById<View>(R.id.tv_next).performClick()
        val result = page.findViewById<TextView>(R.id.tv_result)
        assertEquals(View.VISIBLE, result.visibility)
        // Worked case: 64 / (1.60 × 1.60) = 64 / 2.56 = 25.0, so the height field is read in
        // centimetres. The 0.001 tolerance absorbs float rounding in the parsed text.
        assertEquals(25.0f, result.text.toString().toFloat(), 0.001f)
    }

    @Test
    fun anEmptyFieldGivesItsToast() {
        val page = openBmi()
        page.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("请输入身高！", ShadowToast.getTextOfLatestToast())
        page.findViewById<EditText>(R.id.et_height).setText("170")
        page.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("请输入体重！", ShadowToast.getTextOfLatestToast())
        // While any field is missing, the result view stays GONE, so no stale or partial result is
        // shown.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_result).visibility)
        // text that is no number counts as not entered
        page.findViewById<EditText>(R.id.et_height).setText(".")
        page.findViewById<EditText>(R.id.et_weight).setText("60")
        page.findViewById<View>(R.id.tv_next).performClick()
        // A lone "." does not parse as a number, so the height toast returns even though the
        // weight is filled.
        assertEquals("请输入身高！", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_result).visibility)
    }
}
