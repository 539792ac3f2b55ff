/*
 * Tests the PreloadWebViewManager singleton. A URL preloaded into a pooled WebView is handed out
 * by obtainWebView with its MutableContextWrapper pointing at the caller's activity, and later
 * calls give views with no page loaded. isLoadFailed follows the most recent page load, set by an
 * error and cleared by the next successful load. Views are inspected through Robolectric's WebView
 * shadow, which records the last loaded URL and the installed client.
 */
package com.lib.common.util

import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.sdk.SdkTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreloadWebViewManagerTest {

    @Test
    fun preloadedPageIsHandedOutOnTheCallersContextThenFreshViews() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val manager = PreloadWebViewManager.getInstance()

        manager.preload("https://example.com/page")
        // the preload waits for the main thread to go idle after its pending work
        Handler(Looper.getMainLooper()).post {}
        shadowOf(Looper.getMainLooper()).idle()

        // The first view handed out is the preloaded one, so it carries the URL.
        val first = manager.obtainWebView(activity)
        assertEquals("https://example.com/page", shadowOf(first).lastLoadedUrl)
        assertSame(activity, (first.context as MutableContextWrapper).baseContext)
        // the pool holds at most two views; once they are handed out a view is built with no page
        val rest = List(3) { manager.obtainWebView(activity) }
        // The last of the three is past any pooled view, so it has no page yet still wraps the
        // caller's activity.
        assertNull(shadowOf(rest.last()).lastLoadedUrl)
        assertSame(activity, (rest.last().context as MutableContextWrapper).baseContext)
    }

    @Test
    fun aFailedPageCountsOnlyUntilTheNextPageLoads() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val manager = PreloadWebViewManager.getInstance()
        val failed = manager.obtainWebView(activity)
        val request = SdkTestSupport.webRequest("https://example.com/down")
        // Supplies a host-lookup failure to the client the manager installed.
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription(): CharSequence = "host lookup failed"
        }
        // The manager's own client is called directly, as a real failed load would call it.
        shadowOf(failed).webViewClient.onReceivedError(failed, request, error)
        assertTrue(manager.isLoadFailed)

        val next = manager.obtainWebView(activity)
        // Makes the shadow fire the client's page-finished callbacks on the next loadUrl, which
        // clears the flag once the looper is idle.
        shadowOf(next).performSuccessfulPageLoadClientCallbacks()
        next.loadUrl("https://example.com/up")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(manager.isLoadFailed)
    }
}
