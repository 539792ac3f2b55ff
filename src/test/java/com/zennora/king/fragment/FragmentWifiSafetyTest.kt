/*
 * Walks the Wi-Fi safety scan from the home's check button to its result page, with Wi-Fi reported
 * as connected. It checks that the six checks step from waiting to scanning to safe on the looper
 * clock, and that the speed sampled from TrafficStats' received bytes is shown as an integer. When
 * the checks end, progress must reach 60 and the animations must switch; the result page then
 * replaces the scan, and its back button returns to the home.
 */
package com.zennora.king.fragment

import android.net.wifi.SupplicantState
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.setWifi
import com.zennora.king.KingTestSupport.top
import com.zennora.king.adapter.AccountOrPayAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrafficStats

@RunWith(RobolectricTestRunner::class)
class FragmentWifiSafetyTest {

    /**
     * Maps each item's scanState to the label the asserts use: 0 is safe, 1 is scanning, anything
     * else is waiting.
     */
    private fun states(view: View): List<String> {
        val adapter = view.findViewById<RecyclerView>(R.id.rv_wifi_safety).adapter as AccountOrPayAdapter
        return adapter.data.map { when (it.scanState) { 0 -> "安全"; 1 -> "扫描中"; else -> "等待中" } }
    }

    @Test
    fun scanStepsTheChecksShowsTheMeasuredSpeedAndOpensTheResult() {
        setWifi(SupplicantState.COMPLETED)
        // The starting byte count that the first speed sample subtracts from.
        ShadowTrafficStats.setTotalRxBytes(10_000_000)
        val (activity, home) = launchHome()
        home.fragments[0].requireView().findViewById<View>(R.id.tv_btn_check).performClick()
        idle()
        val scan = top(activity) as FragmentWifiSafety
        val view = scan.requireView()
        // the first check runs at once
        assertEquals(listOf("安全", "扫描中", "等待中", "等待中", "等待中", "等待中"), states(view))

        // 600 KB arrive during the 2 s before the first sample: about 300 KB/s, a bare integer
        ShadowTrafficStats.setTotalRxBytes(10_000_000 + 600 * 1024)
        // the first sample comes after the timer's 2 s of wall-clock time
        val speedView = view.findViewById<TextView>(R.id.tv_speed_number)
        // Sleeps and idles in turns, for up to 10 s, until the text parses as a non-zero integer.
        val end = System.currentTimeMillis() + 10_000
        while (speedView.text.toString().toIntOrNull() ?: 0 == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        val speed = speedView.text.toString().toInt()
        // 614,400 bytes over 2 s is 300 KB/s; a sample taken over a longer interval gives less,
        // hence the range 200..300.
        assertTrue("speed $speed", speed in 200..300)

        // Another 1.3 s of looper time moves the checks on two more steps.
        idle(1300)
        assertEquals(listOf("安全", "安全", "安全", "扫描中", "等待中", "等待中"), states(view))
        // A further 2.7 s completes all six checks.
        idle(2700)
        assertEquals(List(6) { "安全" }, states(view))
        // the checks end at 50 and the scan phase's first step follows at once
        assertEquals(60, view.findViewById<ProgressBar>(R.id.progress_view).progress)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_lottie_two).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.lottie_wifi_one).visibility)

        // 3 s into the scan phase, the description switches to the top-speed test.
        idle(3000)
        assertEquals("正在进行最高网速测试", view.findViewById<TextView>(R.id.tv_wifi_desc).text.toString())
        // 2 s later the result page replaces the scan fragment.
        idle(2000)
        val result = top(activity)
        assertTrue("$result", result is WifiSafetyFragment)
        // The scan is either still being removed or already detached.
        assertTrue(scan.isRemoving || !scan.isAdded)

        result!!.requireView().findViewById<View>(com.zennora.king.R.id.iv_back).performClick()
        idle()
        assertTrue(top(activity) is KingMainFragment)
    }
}
