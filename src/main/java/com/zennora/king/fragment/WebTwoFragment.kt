/*
 * Hosts a JavaScript-bridged WebView that loads `url` with the fragment arguments the first time
 * the fragment becomes visible. onFragmentFirstVisible does all the wiring in order: the LiveData
 * observers, the chrome client and settings, a WebViewClient that switches to the error panel when
 * a load fails, the page load itself, the optional app-bar hide and the retry click. The webview
 * and the clNetError panel share visibility state. showNetError hides the page and shows the
 * panel, reloadPage hides the panel, and ProgressChromeClient shows the page again only once a
 * load reaches 100 while the panel is gone. Lifecycle callbacks pass pause, resume, destroy, back
 * presses and activity results to the WebView and BridgeRegisterHelper.
 */
package com.zennora.king.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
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

import data.UserInfoEntity

import helpers.EventTracker

import kotlin.jvm.JvmField

import livedata.LiveDataHolder
import livedata.WxBindStateLiveData

import utils.DeviceInfo

import wendu.webviewjavascriptbridge.WVJBWebView

class WebTwoFragment : BaseFragment() {
    @Autowired
    @JvmField
    var url = H5Urls.museUrl

    /**
     * Called from both onReceivedError overloads; the webview stays GONE until a later load
     * reaches 100 in ProgressChromeClient.
     */
    private fun showNetError() {
        EventTracker.trackEvent(
            "user_action",
            listOf("null", "off_network_page_show", "null", "null")
        )
        val clNetError = requireView().findViewById<ConstraintLayout>(R.id.clNetError)
        clNetError.visibility = View.VISIBLE
        requireView().findViewById<WVJBWebView>(R.id.webview).visibility = View.GONE
    }

    /**
     * The whole error panel is the retry target; each tap is tracked, and the panel stays up with
     * a toast while DeviceInfo reports no network.
     */
    private fun setupNetErrorRetry() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventTracker.trackEvent(
                        "user_action",
                        listOf("null", "off_network_page_click", "null", "null")
                    )
                    if (DeviceInfo.isNetworkAvailable()) {
                        reloadPage()
                    } else {
                        toastResource(R.string.tip_net_error)
                    }
                }
            })
    }

    private fun setupWebView() {
        // Skips setup while the fragment has no context.
        if (context == null) {
            return
        }
        BridgeRegisterHelper.setupChromeClient(
            this,
            requireView().findViewById<WVJBWebView>(R.id.webview),
            ProgressChromeClient()
        )
        val settings = requireView().findViewById<WVJBWebView>(R.id.webview).settings
        // LOAD_DEFAULT lets the WebView use its cache as the HTTP cache headers allow.
        settings.allowFileAccess = true
        //设置缓存模式
        settings.cacheMode = WebSettings.LOAD_DEFAULT

    }

    /**
     * Public, and also triggered by any LiveDataHolder emission; it leaves the webview hidden, so
     * ProgressChromeClient must make it visible at 100.
     */
    fun reloadPage() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.GONE
        // The nullable lookup with let means a layout without progressView is simply skipped.
        requireView().findViewById<ProgressView?>(R.id.progressView)?.let {
            it.visibility = View.VISIBLE
        }
        BridgeRegisterHelper.reloadWebView(requireView().findViewById<WVJBWebView>(R.id.webview))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result goes on to the bridge helper after the base handling.
        BridgeRegisterHelper.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returning true means the back press was handled here; the page decides, and only a "0" reply
     * from its clickBack handler leaves the fragment. A page that failed to load has no handler to
     * reply, so back is left to the host while the error panel shows.
     */
    override fun onBackPressed(): Boolean {
        val url = requireView().findViewById<WVJBWebView>(R.id.webview).getUrl()
        // With no loaded URL there is nothing to ask, so false hands back to the host.
        if (url != null) {
            // The match is case-sensitive, so pages outside H5Urls.h5BaseUrl also return false and
            // leave back to the host.
            if (url.contains(H5Urls.h5BaseUrl, false) && requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility != View.VISIBLE) {
                requireView().findViewById<WVJBWebView>(R.id.webview)
                    .callHandler("clickBack", null,
                        object : WVJBWebView.WVJBResponseCallback<Any> {
                            override fun onResult(response: Any?) {
                                if ("0" == response) {
                                    router.goBack();
                                }
                            }
                        })
                // True is returned at once, before the page replies; any router.goBack happens
                // later inside the callback.
                return true
            }
        }

        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This releases the WebView's resources when the fragment's view is torn down.
        requireView().findViewById<WVJBWebView>(R.id.webview).destroy()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        Log.e("TAGTAG", "url = " + url)
        // The Boolean value is ignored, so every emission reloads; the observer is bound to this
        // fragment's lifecycle.
        LiveDataHolder.observe(this, Observer<Boolean> { b: Boolean? -> reloadPage() })

        WxBindStateLiveData.observe(
            this,
            Observer<UserInfoEntity> { entity: UserInfoEntity ->
                if (lifecycle.currentState == Lifecycle.State.RESUMED && (entity.errorCode
                        ?: -1) != 0
                ) {
                    showMessage(rootView, entity.errorMessage)
                }
            })

        // One Bundle is read here and used both for the load and for the "no_bar" check below.
        val args = arguments
        // This runs before the client and the load so the chrome client already reports progress
        // for the first page.
        setupWebView();

        BridgeRegisterHelper.configureWebView(requireView().findViewById<WVJBWebView>(R.id.webview),
            object : WebViewClient() {

                // Both the request-based and the older errorCode overloads are overridden, so
                // either path shows the error panel; the request-based one also reports failed
                // subresources (images, scripts), which leave the page shown.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Failed subresources are ignored here; only a main-frame failure swaps in the
                    // error panel.
                    if (request?.isForMainFrame == true) {
                        showNetError()
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    // This overload has no request to check, so every error it reports shows the
                    // panel.
                    showNetError()
                }
            })

        Logger.tag("h5-urlTrack").log(url);
        BridgeRegisterHelper.loadUrl(
            requireView().findViewById<WVJBWebView>(R.id.webview),
            url,
            args
        )

        if (args != null) {
            // The app bar hides only when "no_bar" is true; a missing key counts as false.
            if (args.getBoolean("no_bar", false)) {
                requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
            }
        }

        // The retry listener is attached last, once the first load has started.
        setupNetErrorRetry()
    }


    /**
     * An inner class so it can reach the fragment's view; progress callbacks can arrive after the
     * view is gone, hence the nullable view lookups.
     */
    private inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // The bar hides at 100 and otherwise shows the current value, e.g. 40 →
            // setProgress(40).
            if (newProgress == 100) {
                this@WebTwoFragment.view?.findViewById<ProgressView?>(R.id.progressView)?.let {
                    it.visibility = View.GONE
                }
            } else {
                this@WebTwoFragment.view?.findViewById<ProgressView?>(R.id.progressView)?.let {
                    it.setProgress(newProgress)
                }
            }
            // This null check makes the requireView calls below safe to reach even after the view
            // is destroyed.
            if (this@WebTwoFragment.view?.findViewById<WVJBWebView>(R.id.webview) != null) {
                // The page reappears only after the error panel was cleared, e.g. by reloadPage:
                // both views GONE and progress 100 → webview VISIBLE.
                if (requireView().findViewById<WVJBWebView>(R.id.webview).visibility == View.GONE && requireView().findViewById<ConstraintLayout>(
                        R.id.clNetError
                    ).visibility == View.GONE && newProgress == 100
                ) {
                    requireView().findViewById<WVJBWebView>(R.id.webview).visibility =
                        View.VISIBLE
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun onPause() {
        super.onPause()
        // The WebView pauses and resumes together with the fragment.
        requireView().findViewById<WVJBWebView>(R.id.webview).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview).onResume()
    }
}
