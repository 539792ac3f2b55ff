/*
 * Copies the page's "text" field to the system clipboard through the privacy proxy, using the
 * current activity's clipboard service, and replies "1". Any other outcome replies "0": the
 * payload is not JSON, has no text, or copying throws.
 */
package com.brivotra.module.mine.helper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.lib.common.router.RouteNavigator
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import configs.Constants
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object CopyTextHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            if (json.has("text")) {
                val text = json.getString("text")
                // With no current activity, the cast of null to ClipboardManager throws, and the
                // catch turns that into "0".
                val clipboardManager =
                    RouteNavigator.currentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipboardData = ClipData.newPlainText(Constants.clipLabel(), text)
                PrivacyProxyCall.Proxy.setPrimaryClip(clipboardManager, clipboardData)
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
