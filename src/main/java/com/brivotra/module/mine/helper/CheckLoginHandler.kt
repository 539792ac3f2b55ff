/*
 * Answers the page's login check: Boolean true for a signed-in user, false for a tourist, or the
 * string "0" if the check throws.
 */
package com.brivotra.module.mine.helper

import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView

internal object CheckLoginHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            callback.onResult(!Constants.isTourist())
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
