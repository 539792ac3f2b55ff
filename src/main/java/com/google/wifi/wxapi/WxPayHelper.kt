package com.google.wifi.wxapi

import com.lib.common.Kue
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The app's WeChat API, registered with the app id.
 */
object WxPayHelper {
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * A new API object is made and registered on every call.
     */
    fun getApi(): IWXAPI = WXAPIFactory.createWXAPI(Kue.context, APP_ID, true).apply { registerApp(APP_ID) }
}
