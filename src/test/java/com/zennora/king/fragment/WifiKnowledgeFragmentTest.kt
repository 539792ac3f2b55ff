/*
 * Opens the knowledge page from the first tab's third function icon and checks the title, content
 * and image shown for that entry, then that back returns to the home. The image is checked by the
 * resource id the drawable was created from, read through its shadow.
 */
package com.zennora.king.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiKnowledgeFragmentTest {

    @Test
    fun showsTheTitleImageAndContentItWasGiven() {
        val (activity, home) = launchHome()
        home.fragments[0].requireView().findViewById<View>(R.id.iv_fun_3).performClick()
        idle()
        val page = (top(activity) as WifiKnowledgeFragment).requireView()

        assertEquals("wifi与wlan的区别", page.findViewById<TextView>(R.id.top_name_toolbar).text.toString())
        // Only the start of the content is compared.
        assertTrue(page.findViewById<TextView>(com.zennora.king.R.id.tv_content).text.startsWith("日常生活中，大家都把wifi等同于WLAN"))
        assertEquals(R.drawable.img_wifi_fun_3, shadowOf(page.findViewById<ImageView>(R.id.imageView).drawable).createdFromResId)

        page.findViewById<View>(com.zennora.king.R.id.iv_back).performClick()
        idle()
        assertTrue(top(activity) is KingMainFragment)
    }
}
