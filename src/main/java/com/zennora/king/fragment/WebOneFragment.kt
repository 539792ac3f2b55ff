/*
 * Hosts a bridged web page inside a fragment and defers all setup to the first time the fragment
 * becomes visible. At that point it wires the refresh and bind-state observers, configures the web
 * view and its error client, loads the url and hooks up the retry panel. A load error swaps the
 * web view for the error panel. After a reload, the chrome client brings the web view back once
 * progress reaches 100. Back presses on pages under the H5 base url are passed to the page through
 * the bridge.
 */
package com.zennora.king.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.google.android.material.appbar.AppBarLayout
import com.lib.common.BaseFragment
import com.lib.common.util.Logger
import com.brivotra.module.mine.component.ProgressView
import com.brivotra.module.mine.helper.BridgeRegisterHelper
import com.zennora.king.R

import configs.H5Urls

import helpers.EventTracker

import kotlin.jvm.JvmField

import livedata.LiveDataHolder
import livedata.WxBindStateLiveData

import utils.DeviceInfo

import wendu.webviewjavascriptbridge.WVJBWebView

class WebOneFragment : BaseFragment() {

    /**
     * Defaults to the root url; the router's injector replaces it with the "url" argument.
     */
    @JvmField
    @Autowired
    var url: String = H5Urls.rootUrl

    // Looks up a view in the fragment's layout; null when there is no view or no such id.
    private fun <T : View> findView(id: Int): T? = view?.findViewById(id)

    // Same lookup for views that must be present.
    private fun <T : View> findViewById(id: Int): T = findView<T>(id)!!

    /**
     * Consumes the back press only when the current url contains the H5 base url, and a null url
     * returns false. The page then answers "clickBack", and only a reply of "0" pops the fragment,
     * so any other reply keeps it open.
     */
    override fun onBackPressed(): Boolean {
        val webViewView = findViewById<WVJBWebView>(R.id.webview)
        val pageUrl = webViewView.url ?: return false
        if (pageUrl.contains(H5Urls.h5BaseUrl)) {
            webViewView.callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any> {
                override fun onResult(data: Any?) {
                    if (data == "0") router.back()
                }
            })
            return true
        }
        return false
    }

    /**
     * Once hidden here, the web view only comes back through ProgressChromeClient after a reload
     * has finished.
     */
    private fun showNetError() {
        EventTracker.trackEvent("user_action", listOf("null", "off_network_page_show", "null", "null"))
        findViewById<ConstraintLayout>(R.id.clNetError).isVisible = true
        findViewById<WVJBWebView>(R.id.webview).isVisible = false
    }

    private fun setupRetryClick() {
        findViewById<View>(R.id.clNetError).setOnClickListener {
            EventTracker.trackEvent("user_action", listOf("null", "off_network_page_click", "null", "null"))
            // With no network, the panel stays up and only a toast is shown.
            if (DeviceInfo.isNetworkAvailable()) {
                reloadPage()
            } else {
                toastResource(R.string.tip_net_error)
            }
        }
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar is hidden rather than filled, and reloadPage shows it again.
            if (newProgress == 100) {
                findView<ProgressView>(R.id.progressView)?.isVisible = false
            } else {
                findView<ProgressView>(R.id.progressView)?.setProgress(newProgress)
            }
            findView<WVJBWebView>(R.id.webview)?.run {
                // Reveals the web view only if it was hidden, the error panel is hidden and
                // loading is complete. For example, after showNetError, reloadPage hides the
                // panel, and this line restores the view at 100.
                if (isGone && this@WebOneFragment.findViewById<View>(R.id.clNetError).isGone && newProgress == 100) isVisible = true
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private fun setupWebView() {
        // Returns without configuring anything while the fragment is not attached.
        if (context == null) return

        BridgeRegisterHelper.setupChromeClient(this, findViewById(R.id.webview), ProgressChromeClient())

        val webView = findViewById<WVJBWebView>(R.id.webview)
        val ws = webView.settings
        ws.allowFileAccess = true
        ws.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     * Hides the panel before reloading so that the chrome client's check can unhide the web view.
     * The refresh observer also calls this.
     */
    fun reloadPage() {
        findViewById<ConstraintLayout>(R.id.clNetError).isVisible = false
        findView<ProgressView>(R.id.progressView)?.isVisible = true
        BridgeRegisterHelper.reloadWebView(findView(R.id.webview))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the bridge helper after the default handling.
        BridgeRegisterHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_web_view, container, false)


    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<WVJBWebView>(R.id.webview).destroy()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Any refresh value triggers a reload, whether it is true or false.
        LiveDataHolder.observeRefresh(this, Observer<Boolean> { reloadPage() })

        WxBindStateLiveData.observe(this, Observer { entity ->
            if (lifecycle.currentState == Lifecycle.State.RESUMED && (entity.errorCode?.toInt() != 0))
                showTip(rootView, entity.errorMessage)
        })

        // The arguments are forwarded to loadUrl and also checked for "no_bar" below.
        val args = arguments
        setupWebView()

        // Both onReceivedError overloads lead to showNetError, which covers the older and the
        // newer callback signatures.
        BridgeRegisterHelper.configureWebView(
            findViewById(R.id.webview),
            object : WebViewClient() {

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    showNetError()
                }

                @Suppress("DEPRECATION")
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {

                    showNetError()
                }
            }
        )

        Logger.tag("h5-urlTrack").log(url)
        BridgeRegisterHelper.loadUrl(
            findViewById(R.id.webview),
            url,
            args
        )

        // The app bar is hidden only when "no_bar" is true; missing arguments or a missing key
        // leave it visible.
        if (args != null && args.getBoolean("no_bar", false))
            findViewById<AppBarLayout>(R.id.app_bar).isVisible = false

        setupRetryClick()
    }

    /**
     * Keeps the web view's pause state in step with the fragment.
     */
    override fun onPause() {
        super.onPause()
        findViewById<WVJBWebView>(R.id.webview).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<WVJBWebView>(R.id.webview).onResume()
    }
}
