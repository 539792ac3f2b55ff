package com.google.wifi.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat calls this activity back with the answer to a SendAuth request. The login states
 * ("zm_sport" from the login page, "wechatLogin" from the mine service) exchange the code and log
 * in; "wechatBind_<type>" exchanges it and binds WeChat to the current account.
 */
class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxPayHelper.getApi().handleIntent(intent, this)
        // The activity only relays the answer, so it finishes right away.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the latest callback.
        setIntent(intent)
        WxPayHelper.getApi().handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Only successful auth answers go on; cancels, denials and other types are ignored.
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) return
        val code = resp.code ?: return
        // A missing state matches neither branch.
        val state = resp.state ?: ""
        val viewModel = ViewModelProvider(this).get(UserInfoViewModel::class.java)
        when {
            state == "zm_sport" || state == "wechatLogin" -> viewModel.loginByWechat(code)
            // The text after the prefix is the bind type; "wechatBind_" alone gives "".
            state.startsWith("wechatBind_") -> viewModel.bindWechat(code, state.removePrefix("wechatBind_"))
        }
    }
}
