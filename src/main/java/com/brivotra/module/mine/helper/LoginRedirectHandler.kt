/*
 * Gate for pages that need a signed-in user. It replies true when the user is not a tourist.
 * Otherwise it opens the login route with the page's from value, records a login_click event and
 * replies false. Errors, such as non-JSON data from a tourist, reply "0".
 */
package com.brivotra.module.mine.helper

import com.lib.common.router.RouteNavigator
import configs.Constants
import helpers.EventTracker
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object LoginRedirectHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (!Constants.isTourist()) {
                callback.onResult(true)
            } else {
                val json = JSONObject(data.toString())
                // A missing from is sent as an empty string to both the route and the event.
                val from = if (json.has("from")) json.getString("from") else ""
                RouteNavigator.navigate("/module_mine/index/login", mapOf("from" to from))
                if (from != null) {
                    EventTracker.track("user_action", listOf("login", "login_click", "null", "null", from))
                }
                callback.onResult(false)
            }
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
