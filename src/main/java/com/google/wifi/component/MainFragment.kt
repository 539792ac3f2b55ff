/*
 * Hosts the main screen at route "/app/index", forwarding hidden changes to the selected tab
 * fragment and pairing page-start and page-end statistics calls with lifecycle events. On first
 * visibility it starts the "main" dialog pool, clears the first-init preference flag, and after 3
 * seconds reports online status and notifies the app; onDestroy removes that pool. A back press
 * goes first to tab 0 when it is selected, then may queue an exit dialog, and otherwise needs a
 * second press within 5 seconds before the home screen is opened.
 */
package com.google.wifi.component

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.lib.common.Kue
import com.lib.common.component.TabFragment
import com.lib.common.router.RouteNavigator
import com.lib.common.util.DialogPool
import com.lib.common.util.DialogPoolManager

import component.BackDialog

import configs.Constants
import configs.kuePreferences

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.QlApp
import com.rp.module.datareport.BigDataReporter
import helpers.ReportUtils
import repository.StatsRepository

@Route(path = "/app/index")
class MainFragment : BaseFragment() {

    private var pageState = 0
    /**
     * Tab fragments looked up by currentTabIndex, where -1 means no tab is selected.
     */
    private val tabFragments = mutableListOf<Fragment>()
    /**
     * Time in ms of the last press that showed the exit toast; at 0 the first press always takes
     * the toast branch.
     */
    private var lastBackPressTime = 0L
    private var currentTabIndex = -1
    val pageTag: String = "MainFragment"
    /**
     * Lets page-start for the selected tab be recorded only on resumes after the first.
     */
    private var firstResume = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Starts the shared "main" dialog pool that showBackDialog enqueues into.
        DialogPoolManager.getPool("main").start()

        // 在首次初始化完成后设置标志
        if (kuePreferences(Kue.getInstance()).getBoolean("is_first_init", true)) {
            kuePreferences(Kue.getInstance())
                .edit().putBoolean("is_first_init", false).apply()
        }

        // GlobalScope is not tied to this fragment, so the delayed reports run even if the
        // fragment is destroyed within the 3 seconds.
        GlobalScope.launch {
            delay(3000)
            // 上报在线状态
            ReportUtils.reportOnline()
            BigDataReporter.reportDayAlive(
                "o",
                listOf(if (Constants.isRestrictedMode()) "2" else "1")
            )
            QlApp.onMainReady()
        }
        if (activity != null) {
            // 设置窗口背景色
            BaseActivity.activity.window.decorView.background = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.light_white))
        }
    }

    override fun onVisible() {
        super.onVisible()
        StatsRepository.onPageStart("main_page")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards the change only when the index points at an existing tab.
        if (currentTabIndex >= 0 && tabFragments.size > currentTabIndex) {
            tabFragments[currentTabIndex].onHiddenChanged(hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        // Ends the selected tab's page before main_page; only TabFragment instances report a page
        // name.
        val tabFragment = if (currentTabIndex >= 0) tabFragments[currentTabIndex] else null
        if (tabFragment is TabFragment) {
            StatsRepository.onPageEnd(tabFragment.getPageName())
        }
        StatsRepository.onPageEnd("main_page")
    }

    override fun onResume() {
        super.onResume()
        // On later resumes, restarts page timing for the selected tab that onPause ended.
        if (!firstResume) {
            val tabFragment = if (currentTabIndex >= 0) tabFragments[currentTabIndex] else null
            if (tabFragment is TabFragment) {
                StatsRepository.onPageStart(tabFragment.getPageName())
            }
        }
        firstResume = false
    }

    override fun onHidden() {
        super.onHidden()
        StatsRepository.onPageEnd("main_page")
    }

    /**
     * 当前时间是否已晚于保存的返回键时间点
     */
    private fun isBackPressExpired(): Boolean {
        val prefs = kuePreferences(Kue.getInstance())
        val last = prefs.getLong("onBackPress_" + Constants.backPressKeySuffix(), 0L)
        // A missing key reads as 0 and yields true; a saved time in the future keeps this false
        // until it passes.
        return System.currentTimeMillis() > last
    }

    /**
     * 显示返回弹窗
     */
    private fun showBackDialog() {
        // Returns without queuing when no fragment manager is available.
        val manager = fragmentManager ?: return
        val dialog = BackDialog.newInstance()
        // A non-cancelable dialog ignores back presses and outside touches; it is queued under tag
        // "back" with priority 1.
        dialog.isCancelable = false
        DialogPoolManager.getPool("main")
            .enqueue(DialogPool.PriorityDialog(dialog, "back", manager, 1))
    }

    override fun onBackPressed(): Boolean {
        try {
            val navFragment = RouteNavigator.currentFragment()
            // Tab 0 gets the first chance only when this fragment is the current route and tab 0
            // is selected; a cast or index failure is printed and falls through.
            if (navFragment == this && currentTabIndex == 0) {
                if ((tabFragments[0] as BaseFragment).onBackPressed()) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Outside restricted mode, while the saved time has passed, every press shows the dialog
        // and stops here.
        if ((!Constants.isRestrictedMode()) && isBackPressExpired()) {
            showBackDialog()
            return true
        }
        // Example: presses at t and t+3000 ms open the home screen, while a second press at t+6000
        // ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime < 5000) {
            super.onBackPressed()
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        } else {
            val toast = Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
            lastBackPressTime = System.currentTimeMillis()
        }
        // Every path after the try ends here or above with true, so the press always counts as
        // consumed.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Removes the pool started in onFragmentFirstVisible.
        DialogPoolManager.removePool("main")
    }
}
