/*
 * Tests the device list page opened from the home's first tab. Devices added through the add
 * dialog appear newest first, are saved as a JSON array under device_list in the activity's
 * preferences, and show again after a new launch. An empty name only shows a toast, and a delete
 * removes the tapped row. The helpers click, then idle the looper so dialogs, list layout and item
 * animations settle before any view is read.
 */
package com.zennora.king.fragment

import aa.w001.MainActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.top
import configs.preferencesOf
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceManagementFragmentTest {

    /**
     * Clicks the device-management button on the first tab's fragment and returns the root view of
     * the fragment that is on top afterwards.
     */
    private fun open(activity: MainActivity, home: KingMainFragment): View {
        home.fragments[0].requireView().findViewById<View>(R.id.tv_btn_device_management).performClick()
        idle()
        return (top(activity) as DeviceManagementFragment).requireView()
    }

    /**
     * Fills the add dialog's fields, found through the activity window's decor view, and saves. A
     * blank year or blank notes leave that field empty.
     */
    private fun add(activity: MainActivity, page: View, name: String, year: String = "", notes: String = "") {
        page.findViewById<View>(R.id.iv_add).performClick()
        idle(500)
        val dialog = activity.window.decorView
        dialog.findViewById<EditText>(R.id.tv_1_value).setText(name)
        dialog.findViewById<EditText>(R.id.tv_date_1_year_key).setText(year)
        dialog.findViewById<EditText>(R.id.tv_notes).setText(notes)
        dialog.findViewById<View>(R.id.tv_btn_save).performClick()
        idle(500)
    }

    private fun names(page: View): List<String> {
        // lets the list lay out and finish its item animations
        idle(1000)
        // Only attached children are read, so every row must be on screen for the list to be
        // complete.
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    /**
     * The delete button is looked up once and clicked taps times, so any extra tap hits the same
     * view after its row has gone.
     */
    private fun deleteRow(page: View, row: Int, taps: Int = 1) {
        idle(1000)
        val delete = page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(row).findViewById<View>(R.id.iv_delete)
        repeat(taps) { delete.performClick() }
        idle()
    }

    @Test
    fun addsDevicesNewestFirstAndKeepsThemAcrossRestarts() {
        val (activity, home) = launchHome()
        val page = open(activity, home)
        // The empty text shows before any device has been added.
        assertEquals(View.VISIBLE, page.findViewById<View>(com.zennora.king.R.id.tv_empty).visibility)

        add(activity, page, "冰箱", year = "2023", notes = "")
        add(activity, page, "空调", year = "", notes = "三年保修")
        // Each add goes to the top, so the second device comes first.
        assertEquals(listOf("空调", "冰箱"), names(page))
        assertEquals(View.GONE, page.findViewById<View>(com.zennora.king.R.id.tv_empty).visibility)
        val fridgeRow = page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1)
        // The first device has a year but no month or day, so the missing parts show as dashes,
        // and its empty notes show the placeholder text.
        assertEquals("2023年-月-日", fridgeRow.findViewById<TextView>(R.id.tv_purchase_date_value).text.toString())
        assertEquals("暂无", fridgeRow.findViewById<TextView>(R.id.tv_note_value).text.toString())

        val stored = JSONArray(preferencesOf(activity).getString("device_list", null))
        assertEquals("空调", stored.getJSONObject(0).getString("name"))
        // The device saved without a year stores a single dash in purchaseDateYear.
        assertEquals("-", stored.getJSONObject(0).getString("purchaseDateYear"))

        // a new start of the app reads the stored list
        val (again, againHome) = launchHome()
        assertEquals(listOf("空调", "冰箱"), names(open(again, againHome)))
    }

    @Test
    fun anEmptyNameOnlyShowsItsToast() {
        val (activity, home) = launchHome()
        val page = open(activity, home)
        add(activity, page, "")
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), names(page))
        assertNull(preferencesOf(activity).getString("device_list", null))
    }

    @Test
    fun aDeleteAfterADeleteRemovesTheRowTapped() {
        val (activity, home) = launchHome()
        val page = open(activity, home)
        add(activity, page, "C")
        add(activity, page, "B")
        add(activity, page, "A")
        // Adding C, then B, then A shows A, B, C.
        assertEquals(listOf("A", "B", "C"), names(page))

        // a second tap on the row going away removes nothing more
        deleteRow(page, 0, taps = 2)
        assertEquals(listOf("B", "C"), names(page))
        // After the first delete the list reads B, C, so row 1 is C.
        deleteRow(page, 1)
        assertEquals(listOf("B"), names(page))
        // Storage holds just the one device left on screen.
        assertEquals(1, JSONArray(preferencesOf(activity).getString("device_list", null)).length())
    }
}
