/*
 * Checks that each way of opening a web page ends in a WebOneFragment that loads the expected URL.
 * The ways tested are a pushUri call through the JavaScript bridge, the mine tab's coin text, the
 * login page's agreement link, and a router path with arguments. loaded() casts the given fragment
 * and reads, through the shadow, the last URL its WVJBWebView loaded. setUp resets the mine module
 * state before each test. The last test registers a page-side clickBack handler whose answer
 * decides whether back leaves the page.
 */
package com.zennora.king.fragment

import android.view.View
import android.widget.TextView
import com.brivotra.module.mine.MineTestSupport
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.selectTab
import com.zennora.king.KingTestSupport.top
import com.zennora.king.R
import configs.H5Urls
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wendu.webviewjavascriptbridge.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class WebOneFragmentTest {

    @Before
    fun setUp() = MineTestSupport.freshStart()

    private fun loaded(fragment: Any?): String? =
        shadowOf((fragment as WebOneFragment).requireView().findViewById<WVJBWebView>(R.id.webview)).lastLoadedUrl

    @Test
    fun thePagePushUriOpensTheUrlPage() {
        val (activity, home) = launchHome()
        val web = selectTab(home, R.id.hw_navigation_three)
        val url = H5Urls.inviteUrl
        // The call goes through the bridge of the third tab's web view, the way its loaded page
        // would make it, asking the app to open the URL.
        web.requireView().findViewById<WVJBWebView>(R.id.webview).page()
            .callHandler("pushUri", JSONObject().put("url", url), null)
        idle()
        assertEquals(url, loaded(top(activity)))
    }

    @Test
    fun theMineTabOpensItsCoinPageByUrl() {
        val (activity, home) = launchHome()
        selectTab(home, R.id.hw_navigation_four).requireView()
            .findViewById<TextView>(com.zm.module.mine.R.id.txt_current_coin).performClick()
        idle()
        assertEquals(H5Urls.reflectUrl, loaded(top(activity)))
    }

    @Test
    fun theLoginPageOpensTheAgreementByUrl() {
        val (activity, _) = launchHome()
        // Navigates straight to the login page by its router path.
        activity.mRouter!!.navigate("/module_mine/index/login")
        idle()
        top(activity)!!.requireView().findViewById<View>(com.zm.module.mine.R.id.show_user).performClick()
        idle()
        assertEquals(H5Urls.userAgreementUrl, loaded(top(activity)))
    }

    @Test
    fun theNoBarArgumentHidesTheAppBar() {
        val (activity, _) = launchHome()
        // no_bar set to true hides the app bar, while the url argument still loads.
        activity.mRouter!!.navigate("/module_task/page", mapOf("url" to H5Urls.lotteryUrl, "no_bar" to true))
        idle()
        val page = (top(activity) as WebOneFragment).requireView()
        assertEquals(View.GONE, page.findViewById<View>(R.id.app_bar).visibility)
        assertEquals(H5Urls.lotteryUrl, loaded(top(activity)))
    }

    @Test
    fun backLeavesOnlyWhenThePageAnswersZero() {
        val (activity, home) = launchHome()
        activity.mRouter!!.navigate("/module_task/page", mapOf("url" to H5Urls.reflectUrl))
        idle()
        val web = activity.mRouter!!.currentFragment as WebOneFragment
        val page = web.requireView().findViewById<WVJBWebView>(R.id.webview).page()
        // asked counts the bridge calls, and answer is changed between the two presses.
        var asked = 0
        var answer = "1"
        page.registerHandler("clickBack") { _, callback -> asked++; callback.onResult(answer) }

        // An answer of "1" keeps the page open, so back is consumed.
        activity.onBackPressed()
        idle()
        assertEquals(1, asked)
        assertTrue(activity.mRouter!!.currentFragment is WebOneFragment)

        answer = "0"
        activity.onBackPressed()
        idle()
        assertEquals(2, asked)
        // An answer of "0" pops the page, and the router's current fragment is the very same home
        // instance.
        assertTrue(activity.mRouter!!.currentFragment === home)
    }
}
