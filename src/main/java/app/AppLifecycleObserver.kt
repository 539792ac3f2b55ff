/*
 * Tracks activity lifecycle callbacks and uses them to keep app-wide flags on QlApp, maintain
 * ActivityStack, forward pause and resume to MobclickAgent, and detect a hot start.
 * onActivityPaused records pauseTime only when the paused activity is
 * BaseActivity.currentActivity. onActivityResumed compares that time with the clock and, after 30
 * seconds or more, routes to a splash path. Stopping MainActivity schedules a delayed
 * MSG_BACKGROUND, and its next resume cancels it.
 */
package app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.lib.common.BaseActivity
import com.lib.common.HotStateActivity
import com.lib.common.router.RouteNavigator
import com.lib.common.util.Logger
import com.lib.common.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import helpers.ReportUtils
import timber.log.Timber
import utils.ActivityStack

/**
 * Application 生命周期监听类
 */
class AppLifecycleObserver : Application.ActivityLifecycleCallbacks {

    // 记录onPause时的时间
    var pauseTime: Long = 0

    // 递归查找WebView实例
    private fun findWebView(parent: ViewGroup): WebView? {
        // Depth-first search: a nested group is searched fully before later siblings, so the first
        // WebView in child order wins, or null if there is none.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            when (child) {
                is WebView -> return child
                is ViewGroup -> {
                    val found = findWebView(child)
                    if (found != null) {
                        return found
                    }
                }
            }
        }
        return null
    }

    // 修复webview的onResume调用
    private fun resumeWebView(activity: Activity?) {
        if (activity != null){
            // Nothing is resumed when the window is null or its decor view is not a ViewGroup;
            // only the first WebView found gets onResume and resumeTimers.
            val rootView = activity.window?.decorView
            if (rootView is ViewGroup) {
                val webView = findWebView(rootView)
                // webview的OnResume调用
                Logger.instance.tag("fixWebView").d("fixWebView = $webView")
                webView?.onResume()
                webView?.resumeTimers()
            }
        }
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        // Activities are matched by simple class name, so any class called MainActivity counts.
        // MainActivity changes startCount on create and destroy, while other activities change it
        // on start and stop.
        if (activity.javaClass.simpleName == "MainActivity") {
            QlApp.startCount++
        }
        if (activity.javaClass.simpleName != "OutEnterActivity") {
            // Other activities are pushed only once the stack is non-empty, so tracking begins
            // with an OutEnterActivity and anything created earlier is never pushed.
            if (ActivityStack.getInstance().getActivities().size > 0) {
                ActivityStack.getInstance().pushActivity(activity)
            }
        } else {
            ActivityStack.getInstance().pushActivity(activity)
        }
        Timber.tag("ActivityLifecycleCall").d("onActivityCreated :${activity}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is BaseActivity) {
            QlApp.debugMode = false
        }

        if (activity.javaClass.simpleName == "MainActivity") {
            QlApp.startCount--
        }
        ActivityStack.getInstance().finishActivity(activity, false)
        Timber.tag("ActivityLifecycleCall").d("onActivityDestroyed :${activity}")
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is BaseActivity) {
            QlApp.debugMode = false
        }

        Timber.tag("ActivityLifecycleCall").d("onActivityPaused :${activity}")
        MobclickAgent.onPause(activity)
        if (activity.localClassName?.startsWith("com.android.sdk") == true) {
            return
        }
        if (activity.javaClass.simpleName == "OutEnterActivity") {
            return
        }
        // A pause of any activity other than the current one clears pauseTime, which stops the
        // next resume from counting as a hot start.
        if (activity != BaseActivity.currentActivity) {
            pauseTime = 0
            return
        }
        pauseTime = System.currentTimeMillis()
    }

    override fun onActivityResumed(activity: Activity) {
        // debugMode turns on when a BaseActivity or one of the two named activities resumes;
        // pause, stop and destroy turn it off only for BaseActivity.
        if (activity is BaseActivity) {
            QlApp.debugMode = true
        } else {
            if (activity.javaClass.simpleName == "WidgetActivity") {
                QlApp.debugMode = true
            } else if (activity.javaClass.simpleName == "CustomerServiceActivity") {
                QlApp.debugMode = true
            }
        }


        Timber.tag("ActivityLifecycleCall").d("onActivityResumed :${activity}")
        MobclickAgent.onResume(activity)

        resumeWebView(activity)

        if (activity.javaClass.simpleName == "MainActivity") {
            QlApp.privacyAgreed = true
            // Cancels the MSG_BACKGROUND that onActivityStopped queued, if it has not fired yet.
            QlApp.app?.handler?.removeMessages(QlApp.MSG_BACKGROUND)

        }

        if (activity.localClassName?.startsWith("com.android.sdk") == true) {
            return
        }

        // 判断是否为当前Activity，并且是否需要执行热启动
        if (activity != BaseActivity.currentActivity || pauseTime == 0L) {
            pauseTime = 0
            return
        }
        if (activity.javaClass.simpleName.startsWith("OutEnterActivity")) {
            return
        }
        // Example: paused at 1,000,000 ms and resumed at 1,031,000 ms gives 31,000, which is at
        // least 30,000, so the hot start runs; a resume at 1,029,999 ms does not. pauseTime is not
        // cleared here, and the next pause overwrites it.
        if (pauseTime != 0L && (System.currentTimeMillis() - pauseTime) >= 30000L) {
            // 达到最小时间，执行热启动相关操作
            val currentActivity = BaseActivity.currentActivity

            // backupPath stays "/app/splash" only when already there; otherwise it is
            // "/app/splashAd".
            currentActivity?.let { current ->
                    val backupPath = if (RouteNavigator.currentLocation == "/app/splash") {
                        "/app/splash"
                    } else {
                        "/app/splashAd"
                    }

                Logger.instance.tag("HotStartTag")
                    .d("currentLocation= :${RouteNavigator.currentLocation},count=${current.supportFragmentManager.backStackEntryCount},path :${backupPath}")

                // Away from both splash pages, backupPath is always "/app/splashAd", and it is
                // pushed on top with the isHotStartBack flag. On a splash page, the same page is
                // rebuilt instead.
                if (RouteNavigator.currentLocation != "/app/splash" && RouteNavigator.currentLocation != "/app/splashAd") {
                    //热启动的时候，当前页面不是闪屏，走原有的逻辑
                    if (activity is HotStateActivity) {
                        activity.performHotStart()
                    }
                    ReportUtils.reportOnline()
                    RouteNavigator.navigate(backupPath, mapOf("isHotStartBack" to true), isReplace = false)
                } else {
                    //热启动重置到闪屏页
                    for (i in 0 until current.supportFragmentManager.backStackEntryCount) {
                        current.supportFragmentManager.popBackStack()
                    }
                    RouteNavigator.createFragment(backupPath)?.let {
                        val transaction = current.supportFragmentManager.beginTransaction()
                        transaction.replace(android.R.id.content, it)
                        // Allows the commit even if the activity's state has already been saved.
                        transaction.commitAllowingStateLoss()
                        RouteNavigator.currentLocation = backupPath
                        Logger.instance.tag("HotStartTag").d("热启 currentLocation =${RouteNavigator.currentLocation}")
                    } ?: run {
                        // Reached when no fragment can be created for backupPath, so the screen
                        // and currentLocation stay unchanged.
                        ToastUtils.instance.toast("参数错误 ：${backupPath}")
                    }
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Timber.tag("ActivityLifecycleCall").d("onActivitySaveInstanceState :${activity}")
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity.javaClass.simpleName != "MainActivity") {
            QlApp.startCount++
        }
        Timber.tag("ActivityLifecycleCall").d("onActivityStarted :${activity}")
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is BaseActivity) {
            QlApp.debugMode = false
        }

        if (activity.javaClass.simpleName == "MainActivity") {
            QlApp.privacyAgreed = false
            // MSG_BACKGROUND fires after heartbeatDelay unless MainActivity resumes first and
            // removes it.
            QlApp.app?.handler?.sendEmptyMessageDelayed(QlApp.MSG_BACKGROUND, QlApp.heartbeatDelay)
        } else {
            QlApp.startCount--
        }
        Timber.tag("ActivityLifecycleCall").d("onActivityStopped :${activity}")
    }
}
