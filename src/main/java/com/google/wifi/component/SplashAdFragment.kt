/*
 * Shows the splash-ad screen and then moves on, either back into a hot-started app or to the index
 * route. Once the fragment is first visible, the ad settings are checked. If they allow an ad, it
 * checks the network and arms a 6-second fallback timer. Every path ends in navigateNext, which
 * branches on the injected isHotStartBack flag. While the screen is up, Back and Home are
 * swallowed.
 */
package com.google.wifi.component

import android.content.Intent
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.google.wifi.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lib.common.BaseFragment
import com.lib.common.HotStartBridge
import com.lib.common.livedata.LiveStates
import com.lib.common.util.Logger
import com.umeng.analytics.MobclickAgent
import configs.Constants
import kotlin.jvm.JvmField
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import repository.StatsRepository

@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {

    private val tag = "SplashAdFragment"

    @Autowired
    @JvmField
    var isHotStartBack = false

    /**
     * Bound to the looper of the thread that builds the fragment, so the timeout runnable runs on
     * that thread.
     */
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_splash_ad, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.instance.forTag("adlog").log("开屏页面关闭")
        StatsRepository.endPage("kaiping_ad_page")
    }

    /**
     * Either the blocked flag or a missing allow flag skips the ad and navigates at once.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val settings = Constants.settings
        if (settings.isAdBlocked) {
            navigateNext()
            return
        }
        if (!settings.isAdAllowed) {
            navigateNext()
            return
        }
        // Page timing starts only on the ad path. onDestroyView calls endPage.
        StatsRepository.startPage("kaiping_ad_page")
        loadSplashAdWithSDK()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?) =
        when (keyCode) {
            // Returning true consumes these keys so the splash can't be left early.
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME -> true
            else -> super.onKeyDown(keyCode, event)
        }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(SplashAdFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(SplashAdFragment::class.java.simpleName)
    }

    private fun onSplashAdRequested() {
    }

    private fun navigateNext() {
        // Hot start: broadcast a widget update, clear the router's hot state, then replay any
        // pending intent. Cold start goes to /app/index.
        if (isHotStartBack) {
            context?.sendBroadcast(Intent("android.appwidget.action.APPWIDGET_UPDATE"))
            router.resetHotState()
            postIntentTask()

        } else {
            router.navigate("/app/index")
        }
    }

    private fun postIntentTask() {
        val ctx = activity ?: return
        if (ctx !is HotStartBridge) return
        LiveStates.softInputClosing = true
        // The host activity hands over its pending intent. When it is null, nothing is posted.
        val intent = ctx.consumeIntentTask()
        Logger.instance.forTag("startTrack").log("SplashFragment postIntentTask intent=${intent == null}")
        intent?.also { it ->
            LiveEventBus.get<Intent>("PUSHGO").post(it)
        }
    }

    private fun loadSplashAdWithSDK() {
        val helper = NetWorkTypeHelper.getInstance(context)
        // A network type of 0 skips loading and navigates immediately.
        if (helper.networkTypeInt == 0) {
            navigateNext()
            return
        }
        if (Constants.settings.isAdBlocked) {
            navigateNext()
            return
        }
        startTimeoutJump(6000)
        GlobalScope.launch {
            delay(4000)
            Logger.instance.forTag("adlog").log("4s后开启预加载")
        }
        onSplashAdRequested()
    }

    private fun startTimeoutJump(timeout: Long) {
        Logger.instance.forTag("adlog").log("delay jump , $timeout")
        handler.postDelayed({
            // The runnable is never removed, so this check stops a second navigation once the
            // router has already left this fragment.
            if (router.currentFragment == this) {
                Logger.instance.forTag("adlog").log("请求加载时长超过6s , 进入开屏")
                val container = view?.findViewById<FrameLayout>(R.id.container_splash_ad)
                container?.visibility = View.GONE
                navigateNext()
            }
        }, timeout)
    }
}
