/*
 * Reloads the bound WebView and clears its back history, replying "1", or "0" if either call
 * throws. The reload is issued before the history is cleared.
 */
package com.brivotra.module.mine.helper

import wendu.webviewjavascriptbridge.WVJBWebView

internal class RefreshAndClearHandler(
    private val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            webview.reload()
            webview.clearHistory()
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
