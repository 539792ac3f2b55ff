package com.brivotra.module.mine.helper

import com.lib.common.BaseApplication
import com.lib.common.Kue
import configs.AppTokenStore
import configs.kuePreferences
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object ValueGetHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val key = JSONObject(data.toString()).getString("key")
            // The key's suffix selects the preference type; the suffix itself is not part of the stored name
            val value = if (key == "SAVE_TOKEN") {
                AppTokenStore.getToken(BaseApplication.instance)
            } else if (key.endsWith("_int")) {
                kuePreferences(Kue.instance).getInt(key.substring(0, key.length - 4), 0).toString()
            } else if (key.endsWith("_long")) {
                kuePreferences(Kue.instance).getLong(key.substring(0, key.length - 5), 0L).toString()
            } else if (key.endsWith("_boolean")) {
                kuePreferences(Kue.instance).getBoolean(key.substring(0, key.length - 8), false).toString()
            } else if (key.endsWith("_float")) {
                kuePreferences(Kue.instance).getFloat(key.substring(0, key.length - 6), 0.0f).toString()
            } else {
                kuePreferences(Kue.instance).getString(key, "-1").toString()
            }
            callback.onResult(value)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
