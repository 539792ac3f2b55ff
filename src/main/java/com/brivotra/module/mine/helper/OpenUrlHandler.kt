/*
 * Opens the page's "url" field through the app router. Success sends no reply, while a missing
 * url, bad JSON or any throwable from routing replies "0".
 */
package com.brivotra.module.mine.helper

import android.net.Uri
import com.lib.common.router.RouteNavigator
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object OpenUrlHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            if (json.has("url")) {
                RouteNavigator.openUrl(Uri.parse(json.getString("url")).toString())
            } else {
                callback.onResult("0")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
