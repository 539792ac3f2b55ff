/*
 * Acts as the launch screen. On first visibility it asks the router for "/mine/service", shows the
 * "in_kaiping" splash ad, and then prepares a session. With a stored token it observes and fetches
 * TokenLiveData; without one it attempts a tourist login on a pool thread. It then loads
 * navigation tabs from the activity's MainViewModel. Each non-null tab list schedules a navigation
 * one second later, chosen by isHotStartBack and the review and ad flags. onDestroyView must undo
 * the observers, the task and any pending callback.
 */
package com.google.wifi.component

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.google.wifi.data.NavTabEntity
import com.google.wifi.viewmodule.MainViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lib.common.BaseApplication
import com.lib.common.BaseFragment
import com.lib.common.HotStartBridge
import com.lib.common.livedata.HotStartFlag
import com.lib.common.router.RouteNavigator
import com.lib.common.util.Logger
import com.lib.common.util.SplashTask
import com.umeng.analytics.MobclickAgent
import configs.AppTokenStore
import configs.Constants
import kotlin.jvm.JvmField
import livedata.TokenLiveData
import repository.StatsRepository
import service.IMineService
import utils.AdUtils

@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so every fragment of that activity that asks gets the same
     * instance and its navTabs data.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java)
    }

    private val executor: SplashTask by lazy { SplashTask() }

    /**
     * Binds to the looper of the thread that first reads this property; checkNotNull throws if
     * that thread has no looper.
     */
    private val handler: Handler by lazy { Handler(checkNotNull(Looper.myLooper())) }

    /**
     * Assigned by the generated injector from the "isHotStartBack" argument; it stays false when
     * the key is absent.
     */
    @JvmField
    @Autowired
    var isHotStartBack: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    /**
     * Observers are removed, the task is stopped and the delayed navigation is dropped here, so a
     * pending callback cannot navigate after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.token.removeObservers(this)
        viewModel.navTabs.removeObservers(this)
        executor.stop()
        handler.removeCallbacksAndMessages(null)
        StatsRepository.endPage("startup_home_page")
    }

    private object NoOpRunnable : Runnable {
        override fun run() {
        }
    }
    /**
     * Returns without effect for every value, so the token fetch result is never acted on here.
     */
    private object BooleanObserver : Observer<Boolean?> {
        override fun onChanged(value: Boolean?) {
            if (value == true) return
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        launchJump()

        StatsRepository.startPage("startup_home_page")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SplashFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SplashFragment")
    }


    /**
     * Does nothing unless the host activity implements HotStartBridge. The logged flag is true
     * when no pending intent exists; otherwise the intent is forwarded on the "PUSHGO" bus.
     */
    private fun postIntentTask() {
        val bridge = this.activity as? HotStartBridge ?: return
        HotStartFlag.post(true)
        val intent = bridge.consumeIntentTask()
        Logger.withTag("startTrack").log("SplashFragment postIntentTask intent=${intent == null}")
        if (intent != null) LiveEventBus.get<Intent>("PUSHGO").post(intent)
    }

    /**
     * For example, a hot start with review off and ads on finishes this screen and opens
     * "/app/splashAd" with isHotStartBack=true. A hot start in review only finishes. Both hot
     * paths then forward any pending intent. A cold start opens either the ad splash or
     * "/moudle_king/king_index".
     */
    private fun navigateByState() {
        if (isHotStartBack) {
            Logger.withTag("HotStartTag").info("DYNAMIC_REVIEW_STATE ")
            if (!Constants.isReview() && Constants.isAdEnabled()) {
                router.finish()
                router.navigateWithParams("/app/splashAd", mapOf("isHotStartBack" to true), finishCurrent = false)
                Logger.withTag("HotStartTag").info("isnot DYNAMIC_REVIEW_STATE")
            } else {
                router.finish()
            }
            postIntentTask()
        } else {
            if (!Constants.isReview() && Constants.isAdEnabled()) {
                router.navigateTo("/app/splashAd")
            } else {
                router.navigateTo("/moudle_king/king_index")
            }
        }
    }

    private fun launchJump() {
        jumpFragment()
    }

    /** 跳转到首页 */
    private fun jumpFragment() {
        Log.e("TAG", "jumpFragment")
        val arouter = RouteNavigator.arouter

        arouter.navigate("/mine/service")

        AdUtils.showSplashAd("in_kaiping")

        val token = AppTokenStore.getToken(BaseApplication.context())
        // An empty token means no session, so a tourist login runs off the main thread; a failed
        // login hands a do-nothing task to the executor.
        if (token.isNotEmpty()) {
            TokenLiveData.observe(this, BooleanObserver)
            TokenLiveData.fetch()
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                val iMineService = RouteNavigator.arouter.getService("/mine/service") as IMineService
                if (!iMineService.loginAsTourist()) {
                    executor.execute(NoOpRunnable)
                }
            }
        }

        viewModel.loadNavTabs()
        // A null tab list schedules nothing, and the screen stays until a non-null list arrives;
        // each non-null emission posts another navigation.
        viewModel.navTabs.observe(this, Observer<List<NavTabEntity>?> { tabs ->
            if (tabs != null) {
                // The one-second delay is posted on the handler, so onDestroyView's
                // removeCallbacksAndMessages(null) cancels it.
                handler.postDelayed({
                    navigateByState()
                }, 1000)
            }
        })
    }

    private fun retryJump() {
        jumpFragment()
    }
}
