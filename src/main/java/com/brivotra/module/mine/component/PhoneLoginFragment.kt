/*
 * Drives a screen that takes a phone number and an SMS code, then either logs in or binds the
 * phone, depending on Constants.USE_OLD_VERSION. onFragmentFirstVisible wires the observers and
 * click listeners once. onClick checks the input, fires the request and shows the spinner. The
 * observers hide the spinner, then navigate through the router on success or toast the error. A
 * 60-second countdown blocks repeat code requests and is cancelled when the view is destroyed.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.brivotra.module.mine.livadata.PhoneLoginFailLiveData
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.module.mine.R

import configs.Constants

import data.BaseEntity
import data.UserInfoEntity

import helpers.EventTracker

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.fragment_phone_login.*

import service.OnBottomNavigationSelected

@Route(path = "/module_mine/index/phonelogin")
class PhoneLoginFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to BaseActivity.lastFragment, not to this fragment, so SMS requests, phone login and
     * the user-info bus go through the instance that owner holds.
     */
    private val viewModule: UserInfoViewModel by lazy {
        ViewModelProviders.of(BaseActivity.lastFragment).get(UserInfoViewModel::class.java)
    }

    /**
     * Scoped to this fragment and used only for binding the phone and observing its result.
     */
    private val bindViewModule: UserInfoViewModel by lazy {
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity)
            activity.initImmersionBar(true)
    }

    private var countDownTimer: CountDownTimer? = null

    /**
     * Injected by ARouter from the route extras, defaulting to 0. The value 1 makes a successful
     * login also select /module_task/index in the bottom navigation.
     */
    @Autowired
    @JvmField
    var formTask = 0

    private fun initViews() {
        // The same flag picks login or bind in onClick, so the title matches the action taken.
        text_title.text = if (Constants.USE_OLD_VERSION) "手机登录" else "绑定手机"
        viewModule.getUserInfoBus().observe(this, Observer<UserInfoEntity> {
            // Emissions that arrive while this screen is not resumed are dropped, not deferred.
            if (lifecycle.currentState != Lifecycle.State.RESUMED) return@Observer
            progressbar_loading.visibility = View.GONE
            if (it.errorCode == 0) {
                // Navigation needs errorCode 0 and a non-empty user_name; with an empty name only
                // the spinner is hidden.
                if (!TextUtils.isEmpty(it.user_name)) {
                    if (formTask == 1) {
                        router.navigateTo("/app/index")
                        (router.injectService("/main/service") as OnBottomNavigationSelected)
                            .onNavigationSelected("/module_task/index")
                    } else {
                        router.navigateTo("/app/index")
                    }
                }
            } else if (!TextUtils.isEmpty(it.errorMessage)) {
                it.errorMessage?.let { msg ->
                    if (router.getLastRouter() == "/module_mine/index/phonelogin") {
                        if (!it.errorMessage.isNullOrEmpty()) {
                            makeToast(msg)
                            // Clearing the error on the delivered entity stops a re-delivery of
                            // the same object, such as LiveData replaying its last value to a new
                            // observer, from toasting again.
                            it.errorCode = -1
                            it.errorMessage = ""
                            Log.d("LoginError", msg)
                        }
                    }
                    progressbar_loading.visibility = View.GONE
                }
            }
        })
        bindViewModule.getBindResult().observe(this, Observer<BaseEntity?> {
            // The bind result may be null, so every access uses safe calls.
            if (!it?.errorMessage.isNullOrEmpty()) {
                if (router.getLastRouter() == "/module_mine/index/phonelogin") {
                    makeToast(it?.errorMessage)
                    it?.errorCode = -1
                    it?.errorMessage = ""
                }
                progressbar_loading.visibility = View.GONE
            }
            // An errored entity was reset to -1 above and so never navigates. For example,
            // {errorCode 0, errorMessage ""} skips the toast and opens /app/index.
            if (it?.errorCode == 0) router.navigateTo("/app/index")
        })

        toolbar?.setNavigationOnClickListener {
            router.popBackStack()
        }
        button_login.setOnClickListener(this@PhoneLoginFragment)
        button_send_code.setOnClickListener(this@PhoneLoginFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_phone_login, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further ticks; the timer callbacks still use safe calls on the button in case one
        // is already queued.
        countDownTimer?.cancel()
        closeSoftInput()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The listeners are attached here, so the buttons do nothing until the fragment is first
        // visible.
        initViews()
        // Any value from this shared failure signal only hides the spinner; the Boolean itself is
        // ignored.
        PhoneLoginFailLiveData.instance.observe(this, Observer<Boolean> {
            progressbar_loading.visibility = View.GONE
        })

        EventTracker.logEvent(
            "user_action",
            listOf("null", "Login_phone_show", "null", "null")
        )
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(PhoneLoginFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(PhoneLoginFragment::class.java.simpleName)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_send_code -> {
                // Checks only for exactly 11 characters, not whether they are digits.
                if (et_input_phone.text.toString().length != 11) {
                    makeToast(getString(R.string.phone_number_error))
                    return
                }
                viewModule.requestSmsCode(et_input_phone.text.toString())
                // The code request is sent before the timer starts, whatever its outcome. Each tap
                // builds a new 60 s timer ticking every second. Integer division gives the label,
                // so 42999 ms shows "重发(42)".
                countDownTimer = object : CountDownTimer(60000, 1000) {
                    override fun onFinish() {
                        button_send_code?.setTextColor(resources.getColor(R.color.colorPrimary))
                        button_send_code
                            ?.setBackgroundResource(R.drawable.bg_send_code)
                        button_send_code?.setText(R.string.send_safe_code)
                        button_send_code?.isClickable = true
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        button_send_code?.text = "重发(" + millisUntilFinished / 1000 + ")"
                        // Kept unclickable on every tick and made clickable again only in
                        // onFinish.
                        button_send_code?.isClickable = false
                    }
                }
                button_send_code.setTextColor(resources.getColor(R.color.c_9B9B9B))
                button_send_code
                    .setBackgroundResource(R.drawable.bg_send_code_click)
                countDownTimer?.start()
            }
            R.id.button_login -> {
                if (et_input_phone.text.toString().length != 11) {
                    makeToast(getString(R.string.phone_number_error))
                    return
                }
                // The code needs at least 4 characters, with no upper limit.
                if (et_input_safe.text.toString().length < 4) {
                    makeToast(getString(R.string.safe_code_error))
                    return
                }
                // The old path reports through the shared user-info bus; the bind path reports
                // through getBindResult.
                if (Constants.USE_OLD_VERSION) {
                    viewModule.phoneLogin(
                        et_input_phone.text.toString(),
                        et_input_safe.text.toString()
                    )
                } else {
                    bindViewModule.bindPhone(
                        et_input_phone.text.toString(),
                        et_input_safe.text.toString()
                    )
                }

                // Hidden again by either observer or by PhoneLoginFailLiveData.
                progressbar_loading.visibility = View.VISIBLE
            }
        }
    }
}
