/*
 * Tests the first home tab, ZyRunFragment: its Wi-Fi state display and its buttons to the tool
 * pages. setWifi sets the supplicant state either before launch or before a
 * NETWORK_STATE_CHANGED_ACTION broadcast, and the fragment redraws once the broadcast is delivered
 * and the looper idles. Connected and disconnected differ in the text, the text colour, the icon,
 * the tip's visibility and the check button's visibility.
 */
package com.zennora.king.fragment

import android.content.Intent
import android.graphics.Color
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.setWifi
import com.zennora.king.KingTestSupport.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZyRunFragmentTest {

    @Test
    fun showsTheWifiStateAndFollowsTheNetworkReceiver() {
        setWifi(SupplicantState.COMPLETED)
        val (activity, home) = launchHome()
        val view = (home.fragments[0] as ZyRunFragment).requireView()
        val state = view.findViewById<TextView>(R.id.tv_wifi_state)
        assertEquals("无线网络已连接", state.text.toString())
        assertEquals(Color.parseColor("#FFAA0E"), state.currentTextColor)
        assertEquals(R.drawable.icon_wifi_connected, shadowOf(view.findViewById<android.widget.ImageView>(R.id.iv_wifi).drawable).createdFromResId)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_wifi_state_tips).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_btn_check).visibility)

        setWifi(SupplicantState.DISCONNECTED)
        // The intent carries no extras, so the new display comes from the state setWifi set, not
        // from the broadcast itself.
        activity.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        idle()
        assertEquals("无线网络未连接", state.text.toString())
        assertEquals(Color.parseColor("#FA1141"), state.currentTextColor)
        assertEquals(R.drawable.icon_wifi_disconnect, shadowOf(view.findViewById<android.widget.ImageView>(R.id.iv_wifi).drawable).createdFromResId)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_wifi_state_tips).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_btn_check).visibility)
    }

    @Test
    fun itsButtonsOpenTheToolPages() {
        setWifi(SupplicantState.COMPLETED)
        val (activity, home) = launchHome()
        val view = home.fragments[0].requireView()

        view.findViewById<View>(R.id.tv_btn_device_management).performClick()
        idle()
        assertTrue(top(activity) is DeviceManagementFragment)
        // Each back returns to the home before the next button is clicked; view stays the first
        // tab's view throughout.
        activity.mRouter!!.back()

        view.findViewById<View>(R.id.layout_fun_screen).performClick()
        idle()
        assertTrue(top(activity) is ScreenCheckFragment)
        activity.mRouter!!.back()

        view.findViewById<View>(R.id.layout_fun_water).performClick()
        idle()
        assertTrue(top(activity) is PhoneWaterFragment)
        activity.mRouter!!.back()
        assertTrue(top(activity) is KingMainFragment)

        // The check button is visible only when connected, which is why this test starts with
        // COMPLETED.
        view.findViewById<View>(R.id.tv_btn_check).performClick()
        idle()
        assertTrue(top(activity) is FragmentWifiSafety)
    }
}
