/*
 * Hosts the main screen and tracks whether it is in a "hot" state. On creation it records the
 * launch time, registers HomeReceiver for CLOSE_SYSTEM_DIALOGS broadcasts, reports an app open,
 * routes to "/app/splash", registers the WeChat SDK and stores a randomized launch delay. As a
 * HotStateActivity, hotState is set by performHotStart and cleared in onPause. The newest intent
 * from onNewIntent is held until consumeIntentTask takes it.
 */
package aa.w001

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.wifi.receiver.HomeReceiver
import com.lib.common.BaseActivity
import com.lib.common.HotStateActivity
import com.lib.common.router.RouteNavigator
import com.lib.common.util.Logger
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import configs.Constants
import utils.DeviceUtils

@Route(path = "/main/mainActivity")
class MainActivity : BaseActivity(), HotStateActivity {

    private var hotState = false
    private val homeReceiver = HomeReceiver()
    private var pendingIntent: Intent? = null

    /**
     * Built on first access of iwxAPI, which registerWxApp triggers during onCreate.
     */
    private val wxApiLazy: Lazy<IWXAPI> = lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
    }
    val iwxAPI: IWXAPI
        get() = wxApiLazy.value
    private fun registerWxApp() {
        // Any exception from registration is swallowed, so onCreate carries on.
        runCatching {
            iwxAPI.registerApp("YOUR_WECHAT_APP_ID")
        }
    }

    override fun consumeIntentTask(): Intent? {
        // Hands out a copy and clears the field, so a second call returns null until onNewIntent
        // stores another intent.
        val intent = pendingIntent?.let { it.clone() as Intent }
        pendingIntent = null
        return intent
    }

    override fun inHotState() = this.hotState

    override fun performHotStart() {
        hotState = true
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        // Resets to a default configuration on every call, so settings such as the user's font
        // scale do not reach this activity's resources.
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    override fun finish() {
        super.finish()
        // Zero resource ids turn off the closing transition.
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Shared across instances and overwritten by every onCreate.
         */
        var launchTime: Long = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass gets null, so no saved state is restored.
        super.onCreate(null)

        launchTime = System.currentTimeMillis()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(homeReceiver, intentFilter)
        repository.StatsRepository.reportAppOpen()
        RouteNavigator.navigate(mRouter, "/app/splash")
        ARouter.getInstance().inject(this)

        // 注册微信id
        registerWxApp()


        // Math.random is in [0, 1), so low-end devices get 50 to 79 and others get 30 to 49; for
        // example, 30 * 0.5 gives 15, so the delay is 65.
        val coldLaunchDelay = if (DeviceUtils.device.isLowEndDevice) {
            50 + (30 * Math.random()).toInt()
        } else {
            30 + (20 * Math.random()).toInt()
        }
        Constants.appSettings.setLaunchDelay(coldLaunchDelay)
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(homeReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Not handled here; it waits until consumeIntentTask is called.
        pendingIntent = intent
    }

    override fun onPause() {
        super.onPause()
        Logger.main.tagged("startTrack").info("MainActivity onPause")
        // inHotState is therefore true only between performHotStart and the next pause.
        hotState = false
    }
}
