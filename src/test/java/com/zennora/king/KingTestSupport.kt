/*
 * Helpers shared by the king fragment tests. launchHome calls ShellTestSupport.agreedEarlier, sets
 * the global isDynamicReview flag (which is never reset), launches MainActivity and advances the
 * paused main looper by one second. It then returns the activity together with the router's
 * current fragment cast to KingMainFragment. After that, top, selectTab and idle navigate and let
 * queued UI work run, and setWifi gives WifiManager a connection info with a chosen supplicant
 * state.
 */
package com.zennora.king

import aa.w001.ShellTestSupport
import aa.w001.MainActivity
import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zennora.king.fragment.KingMainFragment
import configs.Constants
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

/** Opens the app the way a user does: splash, then the tabbed home (KingMainFragment). */
object KingTestSupport {

    /**
     * Runs the main-looper tasks that fall due within millis of looper time; with 0, only the
     * tasks already due run.
     */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun launchHome(): Pair<MainActivity, KingMainFragment> {
        ShellTestSupport.agreedEarlier()
        // in review the splash page goes straight to the tabbed home
        Constants.AppSettings.isDynamicReview = true
        val activity = ShellTestSupport.launchMain().get()
        idle(1000)
        // The cast throws if the router's top fragment is not the home after that second.
        return activity to activity.mRouter!!.currentFragment as KingMainFragment
    }

    fun top(activity: MainActivity): Fragment? = activity.mRouter!!.currentFragment

    /**
     * Setting selectedItemId fires the navigation listener as a tap would. The fragment returned
     * is the one at the home's currentIndex after idling.
     */
    fun selectTab(home: KingMainFragment, itemId: Int): Fragment {
        home.requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation).selectedItemId = itemId
        idle()
        return home.fragments[home.currentIndex]
    }

    fun setWifi(state: SupplicantState) {
        val wifiManager = RuntimeEnvironment.getApplication().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A fresh shadow WifiInfo carries only the given state, installed as the connection info
        // of the application context's WifiManager.
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSupplicantState(state)
        shadowOf(wifiManager).setConnectionInfo(info)
    }
}
