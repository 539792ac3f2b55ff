/*
 * Robolectric tests call the app's JS handlers the way a page would, through page().callHandler on
 * the web tab's WVJBWebView opened in openWebTab. They check each answer together with its effect
 * on the clipboard, preferences, router, WebView or media player. call stores the answer in a
 * local that starts as the string (none), so a handler that never answers can be told apart from
 * one that answers null or false. Two tests instead open WebOneFragment pages through
 * /module_task/page to check goBack and links opened outside the app.
 */
package com.brivotra.module.mine.helper

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import app.sdk.SdkTestSupport
import com.lib.common.Kue
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.selectTab
import com.zennora.king.KingTestSupport.top
import com.zennora.king.R
import com.zennora.king.fragment.KingMainFragment
import com.zennora.king.fragment.WebOneFragment
import configs.AppTokenStore
import configs.Constants
import configs.H5Urls
import configs.kuePreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import selviria.device.TokenStore
import wendu.webviewjavascriptbridge.WVJBWebView

/** The page's calls to the app's JS handlers (configureWebView), made from the web tab's page. */
@RunWith(RobolectricTestRunner::class)
class BridgeRegisterHelperTest {

    private lateinit var activity: aa.w001.MainActivity
    private lateinit var webView: WVJBWebView

    @Before
    fun openWebTab() {
        val (launched, home) = launchHome()
        activity = launched
        // selectTab shows the third navigation tab and returns its fragment, whose webview is the
        // one the handlers answer for.
        webView = selectTab(home, R.id.hw_navigation_three).requireView().findViewById(R.id.webview)
    }

    /** What the app answers the page, or "(none)" when it gives no answer. */
    private fun call(handler: String, data: Any?): Any? {
        var answer: Any? = "(none)"
        webView.page().callHandler(handler, data) { answer = it }
        // idle runs the queued bridge work so the callback, if any, has set answer before it is
        // returned.
        idle()
        return answer
    }

    @Test
    fun copyTextPutsTheTextOnTheClipboard() {
        assertEquals("1", call("copyText", JSONObject().put("text", "INVITE42")))
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("INVITE42", clip.getItemAt(0).text.toString())
        assertEquals(Constants.clipLabel(), clip.description.label.toString())
    }

    @Test
    fun copyTextWithNoTextAnswersZero() {
        assertEquals("0", call("copyText", JSONObject()))
        assertFalse((activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).hasPrimaryClip())
    }

    @Test
    fun valueGetAnswersTheTokenOrATypedPreference() {
        TokenStore.setToken("tok-123")
        // SAVE_TOKEN answers whatever AppTokenStore holds after setToken. Other keys read kue
        // preferences, where a _int or _boolean suffix picks the type: coins_int answers 7,
        // signed_boolean answers true, and city with no suffix answers the stored string.
        assertEquals(AppTokenStore.getToken(activity), call("valueGet", JSONObject().put("key", "SAVE_TOKEN")))
        kuePreferences(Kue.instance).edit().putInt("coins", 7).putBoolean("signed", true).putString("city", "杭州").apply()
        assertEquals("7", call("valueGet", JSONObject().put("key", "coins_int")))
        assertEquals("true", call("valueGet", JSONObject().put("key", "signed_boolean")))
        assertEquals("杭州", call("valueGet", JSONObject().put("key", "city")))
    }

    @Test
    fun valueGetAnswersNothingToAPageOfAnotherOrigin() {
        TokenStore.setToken("tok-123")
        // After the WebView loads a page of another origin, valueGet gives no answer at all, so
        // the sentinel comes back unchanged.
        webView.loadUrl("https://other.example/page")
        assertEquals("(none)", call("valueGet", JSONObject().put("key", "SAVE_TOKEN")))
    }

    @Test
    fun valueGetOfAnUnknownKeyAnswersMinusOne() {
        assertEquals("-1", call("valueGet", JSONObject().put("key", "never_stored")))
    }

    @Test
    fun checkLoginAnswersWhetherTheUserIsAMember() {
        // checkLogin answers the inverse of the non-member flag, and the flag is set back to true
        // before the test ends.
        Constants.setNonMember(true)
        assertEquals(false, call("checkLogin", null))
        Constants.setNonMember(false)
        assertEquals(true, call("checkLogin", null))
        Constants.setNonMember(true)
    }

    @Test
    fun checkLoginForLoginOpensTheLoginPageForATourist() {
        Constants.setNonMember(false)
        // For a member, checkLoginForLogin answers true and the tab shell stays on top. For a
        // tourist, it answers false and opens the login route, whose fragment tag is the route
        // path.
        assertEquals(true, call("checkLoginForLogin", JSONObject().put("from", "task")))
        assertTrue(top(activity) is KingMainFragment)

        Constants.setNonMember(true)
        assertEquals(false, call("checkLoginForLogin", JSONObject().put("from", "task")))
        assertEquals("/module_mine/index/login", top(activity)!!.tag)
    }

    @Test
    fun refreshAndClearReloadsThePage() {
        // Reloads are counted before the call, so exactly one more reload is required, along with
        // a history clear.
        val reloads = shadowOf(webView).reloadInvocations
        assertEquals("1", call("refreshAndClear", null))
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
    }

    @Test
    fun goBackClosesTheUrlPage() {
        activity.mRouter!!.navigate("/module_task/page", mapOf("url" to H5Urls.raidersUrl))
        idle()
        val page = (top(activity) as WebOneFragment).requireView().findViewById<WVJBWebView>(R.id.webview)
        // goBack is called with no data and no callback on the url page's own WebView, and the tab
        // shell must then be back on top.
        page.page().callHandler("goBack", null, null)
        idle()
        assertTrue(top(activity) is KingMainFragment)
    }

    @Test
    fun aPageOpenedWithTheJumpMarkerOpensItsLinksOutsideTheApp() {
        // The jump marker is appended as a query parameter. A page opened with it overrides the
        // link load and starts an ACTION_VIEW intent whose data is the link's url.
        activity.mRouter!!.navigate("/module_task/page", mapOf("url" to H5Urls.lotteryUrl + "&jumpyket6=2"))
        idle()
        val page = (top(activity) as WebOneFragment).requireView().findViewById<WVJBWebView>(R.id.webview)
        val link = SdkTestSupport.webRequest("https://shop.example/item")
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page, link))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link.url, opened.data)
    }

    @Test
    fun pushUriWithoutUrlAnswersZero() {
        assertEquals("0", call("pushUri", JSONObject()))
        assertTrue(top(activity) is KingMainFragment)
    }

    @Test
    fun soundEffectPlaysTheNotificationSoundAndPayByWxAnswersNothing() {
        val players = ArrayList<MediaPlayer>()
        // The create listener collects every MediaPlayer made during the call. The info provider
        // gives any source a 500 ms duration and no preparation delay, so the single player can
        // prepare and be playing.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        assertEquals("(none)", call("soundEffect", null))
        val player = players.single()
        assertTrue(player.isPlaying)
        assertEquals(AudioManager.STREAM_NOTIFICATION, shadowOf(player).theAudioStreamType)

        // payByWX leaves the sentinel in place, meaning the handler gave no answer.
        assertEquals("(none)", call("payByWX", JSONObject().put("orderId", "1")))
    }
}
