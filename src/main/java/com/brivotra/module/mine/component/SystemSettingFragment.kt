/*
 * Shows the settings screen: version label, ad-subscription switch, help link, cache size and
 * clearing, logout/account-deletion handling and a hidden diagnostics tap. All wiring happens once
 * in initView, triggered by onFragmentFirstVisible rather than onCreateView. Account deletion goes
 * from deleteDialog to the view model, and the outcome returns through the user-info observer,
 * which toasts and navigates back. Cache work runs on GlobalScope background coroutines and posts
 * UI updates back on the main dispatcher, reaching views through the nullable view so a destroyed
 * view is simply skipped.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.sdk.report.EventReporter
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.lib.common.Kue
import com.brivotra.module.mine.helper.CacheHelper
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import com.zm.module.mine.R
import component.TextTipsDialog
import configs.Constants
import configs.prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 系统设置
 */
@Route(path = "/module_mine/index/setting")
class SystemSettingFragment : BaseFragment() {
    /**
     * Scoped to this fragment, so the deleteAccount call and the observed user-info bus share one
     * instance.
     */
    private val viewModel by viewModels<UserInfoViewModel>()

    /**
     * Counts taps on the version row for the hidden diagnostics display and is reset once it
     * fires.
     */
    private var clickCount: Int = 0
    /**
     * Built once per fragment instance; confirming calls deleteAccount, and the result arrives back
     * through userInfoBus.
     */
    private val deleteDialog: TextTipsDialog =
        TextTipsDialog.newInstance().apply {
            content = "账号注销后，此账号的全部数据信息将被彻底删除且不可恢复，确认要注销吗?"
            clickCallback = {
                dismissAllowingStateLoss()
                viewModel.deleteAccount()
            }
        }

    /**
     * Uses requireView throughout, so it must run only after onCreateView has produced the view;
     * onFragmentFirstVisible provides that and calls it once.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.name_toolbar).text = "设置"
        requireView().findViewById<TextView>(R.id.app_version_name).text =
            Constants.AppSettings.versionName
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.back()
        }
        requireView().findViewById<TextView>(R.id.tv_qq).text = "qq:123456789"
        requireView().findViewById<ConstraintLayout>(R.id.layout_normal_qs)
            .setOnClickListener {
                router.navigate("/module_mine/index/normal_qs")
            }
        requireView().findViewById<Switch>(R.id.switch_ad).let {
            // The initial state is set before the listener is attached, so restoring the saved
            // setting does not report an event or show a toast.
            it.isChecked = Constants.AppSettings.isAdOpen
            requireView().findViewById<Switch>(R.id.switch_ad)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        Constants.AppSettings.isAdOpen = true
                        // The label carries the new state, "1" for enabled and "0" for disabled,
                        // under the same category and action.
                        EventReporter.reportEvent(
                            eventCategory = "gdy",
                            eventAction = "c",
                            eventLabel = listOf("1")
                        )
                        toast("您已开启广告订阅")
                    } else {
                        Constants.AppSettings.isAdOpen = false
                        EventReporter.reportEvent(
                            eventCategory = "gdy",
                            eventAction = "c",
                            eventLabel = listOf("0")
                        )
                        toast("您已关闭广告订阅")
                    }
                }
        }
        viewModel.getContactQQ()
        viewModel.getUserInfoBus().observe(this) {
            // Emissions arriving while the screen is not resumed are ignored, so a value
            // redelivered on return does not toast again or pop the screen a second time.
            if (lifecycle.currentState != Lifecycle.State.RESUMED) return@observe
            // member equal to 0 with no phone binding pending is treated as signed out; isDelete
            // then separates a deleted account from a plain logout.
            if (it.member == 0 && !it.need_bind_phone) {
                if (it.isDelete) {
                    toast("账号已注销")
                }else{
                    toast("退出登录成功")
                }
                router.back()
                // The refresh flag is written to shared preferences off the main thread after
                // navigation has already been requested.
                GlobalScope.launch {
                    prefs(Kue.appContext()).edit {
                        putBoolean("refreshFlags", true)
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.btn_log_off).setOnClickListener {
            showDeleteDialog()
        }
        requireView().findViewById<ConstraintLayout>(R.id.app_version).setOnClickListener {
            clickCount++
            if (clickCount >= 21) {
                toast(
                    "qid:${Constants.AppSettings.qid}\n" +
                            "udi:${Constants.AppSettings.udi}\n" +
                            "uid:${Constants.AppSettings.uid}",
                    Toast.LENGTH_LONG
                )
                val cm =
                    BaseActivity.currentActivityOrNull()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip is written through the privacy proxy instead of calling setPrimaryClip
                // on the manager directly.
                PrivacyProxyCall.Proxy.setPrimaryClip(
                    cm,
                    ClipData.newPlainText(
                        Constants.AppSettings.clipLabel,
                        "qid:${Constants.AppSettings.qid}\n" +
                                "udi:${Constants.AppSettings.udi}\n" +
                                "uid:${Constants.AppSettings.uid}"
                    )
                )
                // Resetting means another 21 taps are needed to show the identifiers again.
                clickCount = 0
            }
        }
        initExtra()
        initClearCache()
    }

    /**
     * The size is measured on a background coroutine and only the resulting text is applied on the
     * main thread; if the view is already gone, the update is dropped.
     */
    private fun initClearCache() {
        GlobalScope.launch {
            val cacheSize = CacheHelper.getCacheSize(BaseActivity.activity.cacheDir)
            GlobalScope.launch(Dispatchers.Main) {
                view?.findViewById<TextView>(R.id.number_cache)?.text = cacheSize
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clear_cache).setOnClickListener {
            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(BaseActivity.activity)
            // On confirm, the spinner is shown, the cache is cleared in the background, then the
            // spinner is hidden and the label is set to a fixed zero value instead of being
            // measured again.
            alertDialog.setPositiveButton("确认") { dialog, which ->
                view?.findViewById<ProgressBar>(R.id.progressbar_loading)
                    ?.visibility = View.VISIBLE
                GlobalScope.launch {
                    CacheHelper.clearCache(BaseActivity.activity)
                    GlobalScope.launch(Dispatchers.Main) {
                        view?.findViewById<ProgressBar>(R.id.progressbar_loading)
                            ?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.number_cache)?.text =
                            "0.00 KB"
                        toast("缓存清理完成")
                    }
                }
            }
            alertDialog.setNegativeButton("取消", null)
            alertDialog.setTitle("确定要删除所有缓存？")
            alertDialog.show()
        }
    }

    /**
     * runCatching swallows any exception from showing, for example once state is saved. Dismissing
     * first avoids showing a dialog fragment that is already added, which the fragment manager
     * would reject.
     */
    private fun showDeleteDialog() {
        runCatching {
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.show(BaseActivity.activity.supportFragmentManager, "showDelete")
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Turns the immersion bar on for the host; onDestroyView turns it back off, so the two
        // calls must stay paired.
        activity.let { if (it is BaseActivity) it.initImmersionBar(true) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        return inflater.inflate(R.layout.fragment_system_setting_clean, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let { if (it is BaseActivity) it.initImmersionBar(false) }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    private fun initExtra() {
    }
}
