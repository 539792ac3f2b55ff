/*
 * Lets the page read a stored value by key. SAVE_TOKEN returns the auth token; any other key reads
 * the app's preferences, with the key's suffix choosing the type, and every value comes back as a
 * string. There is no reply when the WebView has no current URL, when the page's scheme, host or
 * port differs from the H5 base URL, or when the data is not JSON or has no key.
 */
package com.brivotra.module.mine.helper

import android.net.Uri
import com.lib.common.BaseApplication
import com.lib.common.Kue
import configs.AppTokenStore
import configs.H5Urls
import configs.kuePreferences
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class ValueGetHandler(
    private val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // Only pages of the app's own H5 origin are answered: the values include the auth token
            val page = Uri.parse(webview.url ?: return)
            val own = Uri.parse(H5Urls.h5BaseUrl)
            // Uri.getPort gives -1 when the port is implied, so an implied port and an explicit
            // default port count as different.
            if (page.scheme != own.scheme || page.host != own.host || page.port != own.port) return
            val key = JSONObject(data.toString()).getString("key")
            // The key's suffix selects the preference type; the suffix itself is not part of the stored name
            val value = if (key == "SAVE_TOKEN") {
                AppTokenStore.getToken(BaseApplication.instance)
            } else if (key.endsWith("_int")) {
                // Example: coins_int drops 4 characters and reads the int named coins, with 0 as
                // default; the other suffixes drop 5, 8 and 6 characters.
                kuePreferences(Kue.instance).getInt(key.substring(0, key.length - 4), 0).toString()
            } else if (key.endsWith("_long")) {
                kuePreferences(Kue.instance).getLong(key.substring(0, key.length - 5), 0L).toString()
            } else if (key.endsWith("_boolean")) {
                kuePreferences(Kue.instance).getBoolean(key.substring(0, key.length - 8), false).toString()
            } else if (key.endsWith("_float")) {
                kuePreferences(Kue.instance).getFloat(key.substring(0, key.length - 6), 0.0f).toString()
            } else {
                // Keys without a known suffix are read whole as strings, with "-1" when absent.
                kuePreferences(Kue.instance).getString(key, "-1").toString()
            }
            callback.onResult(value)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
