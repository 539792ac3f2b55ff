/*
 * Sets up a bridge-enabled WebView. configureWebView applies rendering settings, installs a
 * BridgeWebViewClient and registers the named JavaScript handlers. loadUrl resolves the address
 * and loads the page, and setupChromeClient forwards progress and turns file-chooser requests into
 * an activity-result round trip. The object holds two pieces of shared state: jumpFlag, which
 * loadUrl writes and the web client reads, and filePathCallback, which is stored when the page
 * asks for a file and completed by handleActivityResult. The hosting fragment must pass its
 * activity results to handleActivityResult, or the page's pending file request is never answered.
 */
package com.brivotra.module.mine.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import utils.webview.BridgeWebViewClient
import utils.webview.buildLoadUrl
import utils.webview.saveLastUrl
import wendu.webviewjavascriptbridge.WVJBWebView

object BridgeRegisterHelper {

    /**
     * Request code that links the chooser started by openFileChooser to the result checked in
     * handleActivityResult.
     */
    private const val FILE_CHOOSER_REQUEST_CODE = 10_000
    /**
     * Only one pending chooser callback is held, so a second request before a result replaces the
     * first. It is cleared after each result is delivered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    fun setupChromeClient(
        fragment: Fragment,
        webview: WVJBWebView,
        webChromeClient: WebChromeClient
    ) {
        // Only progress is delegated to the passed client; this wrapper does not forward its other
        // callbacks.
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                webChromeClient.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                this@BridgeRegisterHelper.filePathCallback = filePathCallback
                openFileChooser(fragment, fileChooserParams?.createIntent())
                // Returning true keeps the page's request open until handleActivityResult calls
                // the stored callback.
                return true
            }
        }
    }

    private fun openFileChooser(fragment: Fragment, fileChooserIntent: Intent?) {
        // When the page's params give no intent, it falls back to picking any openable image.
        val intent = fileChooserIntent ?: Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        fragment.startActivityForResult(
            Intent.createChooser(intent, "Image Chooser"),
            FILE_CHOOSER_REQUEST_CODE
        )
    }

    /**
     * With reload false it still strips the marker, updates jumpFlag and saves the URL, but loads
     * nothing.
     */
    fun loadUrl(webView: WVJBWebView, h5Url: String, bundle: Bundle?, reload: Boolean = true) {
        // An empty h5Url falls back to the bundle's url entry. If both are empty, nothing changes,
        // including jumpFlag.
        var value: String? = h5Url
        if (TextUtils.isEmpty(value)) {
            value = bundle?.getString("url")
        }
        if (value.isNullOrEmpty()) {
            return
        }

        // The jump marker is removed from the URL and remembered in jumpFlag
        if (value.contains("jumpyket6=2")) {
            jumpFlag = true
            // Example: a URL ending in ?a=1&jumpyket6=2 keeps ?a=1, and one ending in
            // page?jumpyket6=2 keeps only page.
            value = value.replace(Regex("&jumpyket6=2|\\?jumpyket6=2"), "")
        } else {
            jumpFlag = false
        }
        if (reload) {
            webView.loadUrl(buildLoadUrl(value))
        }
        saveLastUrl(value)
    }

    fun registerPayHandler(webview: WVJBWebView) {
        webview.registerHandler("payByWX", TypeCheckHandler)
    }

    /**
     * Set by every loadUrl call that gets a non-empty URL: true when the marker was present,
     * otherwise false.
     */
    private var jumpFlag = false

    fun configureWebView(webview: WVJBWebView, webViewClient: WebViewClient? = null) {
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The flag is passed as a lambda rather than a value, so the client reads whatever the
        // latest loadUrl stored.
        webview.webViewClient = BridgeWebViewClient(webViewClient, { jumpFlag }) { _ ->

        }

        webview.registerHandler("payByWX", NoopHandler)
        webview.registerHandler("soundEffect", RingHandler)
        webview.registerHandler("goBack", GoBackHandler)

        if (Build.VERSION.SDK_INT >= 26) {
            webview.settings.safeBrowsingEnabled = false
        }
        if (Build.VERSION.SDK_INT >= 27) {
            WebView.setSafeBrowsingWhitelist(listOf("webapp-host.example"), NoopBooleanCallback)
        }
        webview.registerHandler("pushUri", OpenUrlHandler)
        webview.registerHandler("copyText", CopyTextHandler)
        webview.registerHandler("checkLogin", CheckLoginHandler)
        webview.registerHandler("checkLoginForLogin", LoginRedirectHandler)
        // These two handlers keep the WebView in order to read its URL or reload it, so each
        // registration gets a new instance bound to this view.
        webview.registerHandler("valueGet", ValueGetHandler(webview))
        webview.registerHandler("refreshAndClear", RefreshAndClearHandler(webview))
    }

    /**
     * Clears the back history and then reloads; a null view does nothing.
     */
    fun reloadWebView(webview: WVJBWebView?) {
        webview?.clearHistory()
        webview?.reload()
    }

    /**
     * Returns true whenever the request code is the chooser's, even with no pending callback, so
     * callers know the result was consumed here.
     */
    fun handleActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?): Boolean {
        return if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            filePathCallback?.let { callback ->
                if (resultCode != null && resultCode == Activity.RESULT_OK) {
                    val results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                    // parseResult can yield null, for example when data carries no URI; an empty
                    // array is sent in that case.
                    callback.onReceiveValue(results ?: emptyArray())
                } else {
                    callback.onReceiveValue(null)
                }
                filePathCallback = null
            }
            true
        } else {
            false
        }
    }
}
