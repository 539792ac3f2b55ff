/*
 * Tests the web tab, the third home tab: a WebTwoFragment that loads H5Urls.museUrl. It covers the
 * progress view, the offline panel and its retry, the reload on the refresh signal, a WeChat bind
 * error, and back handling. openWebTab launches the home, selects the third tab and asserts its
 * type. The tests then call the WebView's shadow chrome and view clients directly, as the WebView
 * itself would. setUp resets the mine module state before each test.
 */
package com.zennora.king.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.sdk.SdkTestSupport.webRequest
import com.brivotra.module.mine.MineTestSupport
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.selectTab
import com.zennora.king.R
import configs.H5Urls
import data.UserInfoEntity
import livedata.LiveDataHolder
import livedata.WxBindStateLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wendu.webviewjavascriptbridge.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class WebTwoFragmentTest {

    @Before
    fun setUp() = MineTestSupport.freshStart()

    private fun openWebTab(): Pair<aa.w001.MainActivity, View> {
        val (activity, home) = launchHome()
        val web = selectTab(home, R.id.hw_navigation_three)
        assertTrue(web is WebTwoFragment)
        return activity to web.requireView()
    }

    /**
     * Walks the view tree depth first and matches a TextView's text exactly. Any view that is
     * neither a TextView nor a ViewGroup counts as no match.
     */
    private fun findText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun loadsTheMusePageWithTheProgressView() {
        val (_, page) = openWebTab()
        val webView = page.findViewById<WVJBWebView>(R.id.webview)
        assertEquals(H5Urls.museUrl, shadowOf(webView).lastLoadedUrl)

        val chrome = shadowOf(webView).webChromeClient!!
        // At 40 % the progress view shows; at 100 it hides, and the app bar stays visible.
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.progressView).visibility)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, page.findViewById<View>(R.id.progressView).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.app_bar).visibility)
    }

    @Test
    fun aLoadErrorShowsTheOfflinePanelAndItsRetryReloads() {
        val (_, page) = openWebTab()
        val webView = page.findViewById<WVJBWebView>(R.id.webview)
        val panel = page.findViewById<View>(R.id.clNetError)

        // a failed image or script of a loaded page leaves the page shown
        shadowOf(webView).webViewClient.onReceivedError(webView, webRequest(H5Urls.museUrl + "/favicon.ico", false), null)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.VISIBLE, webView.visibility)

        // -2 is WebViewClient.ERROR_HOST_LOOKUP for the page URL itself, so the offline panel
        // replaces the web view.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", H5Urls.museUrl)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, webView.visibility)

        // offline: the panel stays and says so
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is saved here so it can be restored for the retry below.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        panel.performClick()
        idle()
        // With no active network, a click only shows the network-error toast and leaves the panel
        // up.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, panel.visibility)

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Reloads are counted from here, since earlier loads may already be counted.
        val reloads = shadowOf(webView).reloadInvocations
        panel.performClick()
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)
        assertEquals(View.GONE, panel.visibility)
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 100)
        // The web view reappears only once progress reaches 100, not when retry is clicked.
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun reloadsOnTheRefreshSignalAndShowsAWechatBindError() {
        val (activity, page) = openWebTab()
        val webView = page.findViewById<WVJBWebView>(R.id.webview)
        // Waits until the tourist session has set LiveDataHolder to false, so that the later true
        // is a real change.
        MineTestSupport.waitUntil("tourist session") { LiveDataHolder.value == false }
        val reloads = shadowOf(webView).reloadInvocations
        LiveDataHolder.setLoggedIn(true)
        idle()
        // The login signal triggers exactly one reload.
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)

        // Posts bind-state error code 40029 with a message; once idled, that message must appear
        // as text somewhere in the activity window.
        WxBindStateLiveData.postValue(UserInfoEntity().apply { errorCode = 40029; errorMessage = "微信已绑定其他账号" })
        idle(500)
        assertTrue(findText(activity.window.decorView, "微信已绑定其他账号"))
    }

    @Test
    fun backLeavesABasePageThatFailedToLoad() {
        val (_, home) = launchHome()
        val web = selectTab(home, R.id.hw_navigation_three) as WebTwoFragment
        val webView = web.requireView().findViewById<WVJBWebView>(R.id.webview)
        // a loaded page of the base host answers back itself
        assertTrue(web.onBackPressed())
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", H5Urls.museUrl)
        // After a page-load error, onBackPressed returns false and leaves back to the host.
        assertFalse(web.onBackPressed())
    }
}
