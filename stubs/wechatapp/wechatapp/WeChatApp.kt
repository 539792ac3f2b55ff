// Stand-in for the WeChat app (package com.tencent.mm), which is not on this machine. The app talks
// to it through the real WeChat SDK (com.tencent.mm.opensdk): the SDK checks that the package is
// installed with WeChat's certificate and sends its requests as an intent to WeChat's entry
// activity. This stand-in plays WeChat's side of that exchange: it answers a SendAuth request the
// way WeChat does, with a SendAuth response sent by the SDK's own channel to the requesting app's
// <package>.wxapi.WXEntryActivity, carrying an authorization code from the OAuth stand-in.
package wechatapp

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

object WeChatApp {
    const val PACKAGE = "com.tencent.mm"

    /**
     * WeChat's package as the package manager lists it once installed, signed with the certificate
     * that the SDK compares against (the SDK's own copy of it).
     */
    fun packageInfo(): PackageInfo {
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE")
        field.isAccessible = true
        return PackageInfo().apply {
            packageName = PACKAGE
            versionName = "8.0.0"
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(field.get(null) as String))
        }
    }

    /**
     * Answers a request intent that the SDK sent to WeChat. A SendAuth request is answered with
     * ERR_OK and an authorization code for the signed-in WeChat user, known to the app by [openId]
     * (or ERR_USER_CANCEL when the user declines). Returns false for any other request, which this
     * stand-in does not play.
     */
    fun answer(context: Context, request: Intent, openId: String = "wx_openid_1", approve: Boolean = true): Boolean {
        val extras = request.extras ?: return false
        if (extras.getInt("_wxapi_command_type") != 1) return false
        val req = SendAuth.Req(extras)
        val appPackage = request.getStringExtra("_mmessage_appPackage") ?: return false
        val appId = request.getStringExtra("_mmessage_content")?.substringAfter("appid=", "") ?: ""
        val resp = SendAuth.Resp().apply {
            transaction = req.transaction
            state = req.state
            // WeChat asks the user on screen; here approve decides at once and the answer goes out
            // with no UI.
            if (approve) {
                errCode = BaseResp.ErrCode.ERR_OK
                code = authorize(openId)
            } else {
                errCode = BaseResp.ErrCode.ERR_USER_CANCEL
            }
        }
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val args = MMessageActV2.Args().apply {
            targetPkgName = appPackage
            this.bundle = bundle
            content = "weixin://sendresp?appid=$appId"
        }
        return MMessageActV2.send(WeChatContext(context), args)
    }

    /** Sends as WeChat: the SDK's channel names the sending package from the context. */
    private class WeChatContext(base: Context) : ContextWrapper(base) {
        override fun getPackageName(): String = PACKAGE
    }

    /** The code that WeChat's OAuth stand-in (stubs/backend) exchanges for this openid. */
    private fun authorize(openId: String): String = "wx-$openId"
}
