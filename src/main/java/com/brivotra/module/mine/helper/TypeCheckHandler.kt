/*
 * Bridge handler that tests whether the incoming data is a String; it sends no reply.
 */
package com.brivotra.module.mine.helper

import wendu.webviewjavascriptbridge.WVJBWebView

internal object TypeCheckHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val isString = data is String
    }
}
