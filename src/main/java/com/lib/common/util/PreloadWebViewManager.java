/*
 * Keeps up to two pre-created WVJBWebView instances so a screen can skip the construction cost.
 * preload queues an idle handler on the calling thread's queue, which creates a view, optionally
 * starts a URL load, and pushes it if there is room. obtainWebView pops the last pushed view, or
 * builds a blank one when the pool is empty, and rebases its context onto the caller's. Every
 * view's WebViewClient writes one shared loadFailed flag, read through isLoadFailed.
 */
package com.lib.common.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lib.common.BaseApplication;

import java.util.Stack;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class PreloadWebViewManager {

    private boolean loadFailed = false;

    private static final int MAX_POOL_SIZE = 2;
    /**
     * A Stack makes the pool last-in, first-out: obtainWebView hands out the most recently
     * preloaded view first.
     */
    private Stack<WVJBWebView> webViewPool = new Stack<>();


    public static PreloadWebViewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private WVJBWebView createWebView(String url) {
        long start = System.currentTimeMillis();
        // Wrapping the application context in a MutableContextWrapper lets the view be built
        // before any Activity exists and be rebased later in obtainWebView.
        WVJBWebView webView = new WVJBWebView(new MutableContextWrapper(BaseApplication.Companion.getContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient(){
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors on subresources such as images leave the flag unchanged; only the main
                // document counts.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load starts out as not failed.
                loadFailed = false;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger.INSTANCE.tag("preloadwebview").print("shouldInterceptRequest url = " + request.getUrl());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From M on, errors are handled by the request-based overload above, so this one
                // only sets the flag on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    return;
                }
                // loadFailed is shared by every pooled view and is reset when a page load starts.
                loadFailed = true;
            }
        });
        // preload
        if (!TextUtils.isEmpty(url)){
            // An empty URL yields a blank view with no load, which is what obtainWebView's
            // fallback uses.
            webView.loadUrl(url);
        }
        long end = System.currentTimeMillis();
        Logger.INSTANCE.tag("PreloadWebView").print("createWebView = " + (end - start));
        return webView;
    }


    private boolean preloadWebView(String preloadUrl) {
        // The size is checked when the idle handler runs, not when preload is called: with two
        // views already pooled, a further preload creates nothing.
        if (webViewPool.size() < MAX_POOL_SIZE) {
            WVJBWebView webView = createWebView(preloadUrl);
            webViewPool.push(webView);
        }
        // Returning false removes the idle handler, so each preload call runs once.
        return false;
    }

    /**
     * 提前预加载合适的webview
     */
    public void preload(String preloadUrl) {
        // 预加载
        Logger.INSTANCE.tag("PreloadWebView").print("webview preload");
        Looper.myQueue().addIdleHandler(() -> preloadWebView(preloadUrl));
    }

    public WVJBWebView obtainWebView(Context context) {
        if (webViewPool == null || webViewPool.isEmpty()) {
            WVJBWebView webView = createWebView("");
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            return webView;
        }
        // pop removes the view, so each pooled view is handed out once and the pool refills only
        // through further preload calls.
        WVJBWebView webView = webViewPool.pop();
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        return webView;
    }

    private static class InstanceHolder {
        private static final PreloadWebViewManager INSTANCE = new PreloadWebViewManager();
    }

    private PreloadWebViewManager() {
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }
}
