/*
 * Tests the family health page opened from the home's second tab. Its chip list starts with only
 * the add chip, and member fields are saved to the family_member_info JSON array in Kue
 * preferences as they are typed. The BMI check shows a toast, highlights one of three standard
 * labels and stores the state. Each test opens the page fresh through launchHome.
 */
package com.zennora.king.fragment

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lib.common.Kue
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.selectTab
import com.zennora.king.KingTestSupport.top
import configs.kuePreferences
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeHealthFragmentTest {

    private fun chips(page: View): RecyclerView {
        // Idles first so that chips added by a click are laid out before they are read.
        idle(1000)
        return page.findViewById(R.id.recyclerView)
    }

    private fun chipNames(page: View): List<String> = chips(page).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    private fun openHealth(): View {
        val (activity, home) = launchHome()
        selectTab(home, com.zennora.king.R.id.hw_navigation_two).requireView()
            .findViewById<View>(R.id.layout_life_f_2).performClick()
        idle()
        return (top(activity) as HomeHealthFragment).requireView()
    }

    /**
     * Parses the stored member array; it fails if nothing has been stored yet.
     */
    private fun stored(): JSONArray = JSONArray(Kue.prefsName.kuePreferences().getString("family_member_info", null))

    @Test
    fun addsAMemberSavesTheFieldsAndClassifiesTheBmi() {
        val page = openHealth()
        assertEquals(listOf("添加家属"), chipNames(page))
        assertEquals(View.GONE, page.findViewById<View>(R.id.layout_base_info).visibility)

        // Tapping the add chip creates a member named with the next number and shows its form, and
        // the add chip stays last.
        chips(page).getChildAt(0).performClick()
        assertEquals(listOf("家人1", "添加家属"), chipNames(page))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layout_base_info).visibility)

        page.findViewById<EditText>(R.id.et_name).setText("张三")
        page.findViewById<EditText>(R.id.et_sex).setText("男")
        page.findViewById<EditText>(R.id.et_age).setText("30")
        page.findViewById<EditText>(R.id.et_height).setText("175")
        page.findViewById<EditText>(R.id.et_weight).setText("80")
        page.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        page.findViewById<EditText>(R.id.et_allergen).setText("花粉")
        page.findViewById<EditText>(R.id.et_other_info).setText("无")
        // There is no save button, so each text change has already been written when the store is
        // read.
        val member = stored().getJSONObject(0)
        assertEquals(listOf("张三", "男", "30", "175", "80", "13800000000", "花粉", "无"),
            listOf("realName", "sex", "age", "height", "weight", "phone", "allergen", "otherInfo").map { member.getString(it) })

        // 80 / 1.75² ≈ 26.1
        page.findViewById<View>(R.id.tv_btn_check).performClick()
        assertEquals("经过计算您处于超重状态，请注意控制体重", ShadowToast.getTextOfLatestToast())
        // The label for the resulting class turns white, while the others keep the blue colour.
        assertEquals(Color.WHITE, page.findViewById<TextView>(R.id.tv_standard_high).currentTextColor)
        assertEquals(Color.parseColor("#1CA3F6"), page.findViewById<TextView>(R.id.tv_standard_in).currentTextColor)
        assertEquals("超重", stored().getJSONObject(0).getString("healthState"))

        // 50 / 1.75² ≈ 16.3, which falls in the low class.
        page.findViewById<EditText>(R.id.et_weight).setText("50")
        page.findViewById<View>(R.id.tv_btn_check).performClick()
        assertEquals("超轻", stored().getJSONObject(0).getString("healthState"))
        assertEquals(Color.WHITE, page.findViewById<TextView>(R.id.tv_standard_low).currentTextColor)

        // Index 1 is still the add chip. The stored array's length then matches the chip count of
        // three.
        chips(page).getChildAt(1).performClick()
        assertEquals(listOf("家人1", "家人2", "添加家属"), chipNames(page))
        assertEquals(3, stored().length())
    }

    @Test
    fun aDecimalHeightAndWeightGiveTheBmi() {
        val page = openHealth()
        chips(page).getChildAt(0).performClick()
        // 60.5 / 1.755² ≈ 19.6, which falls in the healthy range.
        page.findViewById<EditText>(R.id.et_height).setText("175.5")
        page.findViewById<EditText>(R.id.et_weight).setText("60.5")
        page.findViewById<View>(R.id.tv_btn_check).performClick()
        assertEquals("经过计算您处于健康状态，请继续保持", ShadowToast.getTextOfLatestToast())
        assertEquals("健康", stored().getJSONObject(0).getString("healthState"))
    }

    @Test
    fun aMemberWithoutAResultHasNoLabelHighlighted() {
        val page = openHealth()
        chips(page).getChildAt(0).performClick()
        page.findViewById<EditText>(R.id.et_height).setText("175")
        page.findViewById<EditText>(R.id.et_weight).setText("80")
        page.findViewById<View>(R.id.tv_btn_check).performClick()
        assertEquals(Color.WHITE, page.findViewById<TextView>(R.id.tv_standard_high).currentTextColor)

        // The new member has no result, so the high label goes back to blue; returning to the
        // first member highlights its stored result again.
        chips(page).getChildAt(1).performClick()
        assertEquals(Color.parseColor("#1CA3F6"), page.findViewById<TextView>(R.id.tv_standard_high).currentTextColor)
        chips(page).getChildAt(0).performClick()
        assertEquals(Color.WHITE, page.findViewById<TextView>(R.id.tv_standard_high).currentTextColor)
        // Selecting the second member once more clears the highlight, so it follows the selected
        // member every time.
        chips(page).getChildAt(1).performClick()
        assertEquals(Color.parseColor("#1CA3F6"), page.findViewById<TextView>(R.id.tv_standard_high).currentTextColor)
    }
}
