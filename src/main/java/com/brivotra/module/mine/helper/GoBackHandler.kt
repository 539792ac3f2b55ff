/*
 * Lets the page trigger the app's back navigation; no reply is sent through the callback.
 */
package com.brivotra.module.mine.helper

import com.lib.common.router.RouteNavigator
import wendu.webviewjavascriptbridge.WVJBWebView

internal object GoBackHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        RouteNavigator.goBack()
    }
}
