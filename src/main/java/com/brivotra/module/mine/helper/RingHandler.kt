/*
 * Plays the app's ring sound when the page asks; no reply is sent.
 */
package com.brivotra.module.mine.helper

import utils.RingUtils
import wendu.webviewjavascriptbridge.WVJBWebView

internal object RingHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        RingUtils.startRing()
    }
}
