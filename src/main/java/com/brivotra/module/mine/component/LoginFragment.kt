/*
 * Runs the login screen: it offers WeChat and phone login, gated behind an agreement checkbox when
 * Constants requires one, and leaves the screen once a user-info result arrives. onCreateView
 * first obtains the WeChat API object and inflates the layout. Listeners and observers are
 * attached only later, in onFragmentFirstVisible, so iwxapi is already set before any click can
 * send an auth request. The view model comes from the current BaseActivity, so its user-info bus
 * is shared with other screens of that activity. A separate global loading state toggles the
 * progress bar, and analytics page start and end are paired in onResume and onPause.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.wxapi.WxPayHelper
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.analytics.MobclickAgent
import com.zm.module.mine.R

import configs.Constants
import configs.H5Urls

import kotlinx.android.synthetic.main.fragment_login.*

import livedata.LoginLiveData

@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {

    /**
     * Scoped to whatever activity BaseActivity.getCurrentActivity() returns on first read, not to
     * this fragment, so results posted by other screens in that activity also reach the observer
     * below.
     */
    private val viewModule: UserInfoViewModel by lazy {
        ViewModelProviders.of(BaseActivity.getCurrentActivity())
            .get(UserInfoViewModel::class.java)
    }
    /**
     * Assigned in onCreateView through initWxApi; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iwxapi: IWXAPI

    private fun sendWxLoginRequest() {
        // Checked before building the request, so without the client app only a toast appears and
        // nothing is sent.
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }

        val req = SendAuth.Req()
        // The scope asks for user-info authorization; the state string is a fixed value that the
        // SDK hands back unchanged with the response.
        req.scope = "snsapi_userinfo"
        req.state = "zm_sport"
        iwxapi.sendReq(req)
    }

    private fun initViews() {
        // The agreement checkbox is only shown when accepting it is required before login
        if (Constants.isAgreementRequired()) {
            checkbox.visibility = View.VISIBLE
        } else {
            checkbox.visibility = View.GONE
        }
        // Both links open the same route with a url argument, and the page chosen follows the same
        // flag as the checkbox: agreement pages when acceptance is required, the other pages
        // otherwise.
        show_user.setOnClickListener {
            router.navigate(
                "/module_mine/index/secrets", mapOf(
                    Pair(
                        "url", if (Constants.isAgreementRequired()) H5Urls.getUserAgreementUrl(
                        ) else H5Urls.getUserCoinUrl()
                    )
                )
            )
        }
        show_mis.setOnClickListener {
            router.navigate(
                "/module_mine/index/secrets", mapOf(
                    Pair(
                        "url",
                        if (Constants.isAgreementRequired()) H5Urls.getSecretAgreementUrl()
                        else H5Urls.getSecretCoinUrl()
                    )
                )
            )
        }
        toolbar?.setNavigationOnClickListener {
            router.back()
        }
        login_by_wx
            .setOnClickListener {
                // When the flag is false the checkbox is hidden, so its checked state is never
                // consulted.
                if (Constants.isAgreementRequired()) {
                    if (checkbox.isChecked) {
                        sendWxLoginRequest()
                    } else {
                        showToast("请同意协议并继续")
                    }
                } else {
                    sendWxLoginRequest()
                }
            }

        button_login
            .setOnClickListener {
                if (Constants.isAgreementRequired()) {
                    if (checkbox.isChecked) {
                        router.navigate("/module_mine/index/phonelogin")
                    } else {
                        showToast("请同意协议并继续")
                    }
                } else {
                    router.navigate("/module_mine/index/phonelogin")
                }
            }
        // LiveData already delivers from STARTED, so this extra check drops any value that arrives
        // while the fragment is only started; that value is not replayed until a new one is
        // posted.
        getUserInfoViewModel().getUserInfoBus().observe(this, Observer {
            if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                return@Observer
            }

            progressbar_loading.visibility = View.GONE
            // Success needs errorCode to be exactly 0, and null counts as failure. A success
            // without a user name only hides the spinner and stays on this screen.
            if (it.errorCode != null && it.errorCode == 0) {
                if (!TextUtils.isEmpty(it.user_name)) {
                    router.navigateAndClear("/app/index")
                }
            } else if (!TextUtils.isEmpty(it.errorMessage)) {
                val errorMessage = it.errorMessage
                // The path check keeps the toast from showing when another route sits on top of
                // the login screen.
                if (errorMessage != null && router.getCurrentPath() == "/module_mine/index/login") {
                    showToast(errorMessage)
                    Log.d("LoginError", errorMessage)
                }
            }
        })

        LoginLiveData.loadingState.observe(this, Observer {
            // Only 0 means loading; null or any other value hides the bar.
            if (it != null && it == 0) {
                progressbar_loading.visibility = View.VISIBLE
            } else {
                progressbar_loading.visibility = View.GONE
            }

        })

    }

    private fun initWxApi() {
        iwxapi = WxPayHelper.getApi()
    }

    /**
     * The immersion bar is switched on here at attach time and switched back off in onDestroyView.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initWxApi()
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        closeSoftInput()
        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
    }

    /**
     * Views are wired here rather than in onCreateView, and the observers registered inside use
     * this fragment as their lifecycle owner.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initViews()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(LoginFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(LoginFragment::class.java.simpleName)
    }

    private fun getUserInfoViewModel(): UserInfoViewModel {
        return viewModule
    }
}
