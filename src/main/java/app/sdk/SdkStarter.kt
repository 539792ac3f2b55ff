package app.sdk

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.sdk.appsflyer.AppsFlyerInit
import app.sdk.facebook.FacebookInit
import app.sdk.init.SdkInit
import app.sdk.lib.core.util.AppConfig
import app.startup.PrivacyAgreementHandler
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.infomation.InformationCenter
import com.android.sdk.mod.manager.CCJob
import com.android.sdk.mod.platform.keepalive.ls.ForegroundChecker
import com.android.sdk.mod.platform.others.PushSDK
import com.android.sdk.mod.utils.push.PushPlatform
import com.android.sdk.report.ReportSdk
import com.google.firebase.messaging.FirebaseMessaging
import reporting.FeatureSwitch
import selviria.device.DeviceRepository

/**
 * The SDK start after the privacy agreement (KLBaseApplication.initComponents, at the agreement and on
 * every later start of the process): the start flow's events reach PrivacyAgreementHandler, then the
 * SDK modules start in their order: the device SDK (3; it knows the channel the reports carry), then
 * reporting (held reports go out), AppsFlyer (105), Facebook (106); then the report job and the
 * foreground statistics. Push (platform 103) starts once the app channel is known, and Firebase's
 * client id is uploaded.
 */
object SdkStarter {
    /** The application the SDK was started for (one per process). */
    @Volatile
    private var startedFor: Context? = null

    /**
     * Kept in a field so addAgreeObserver's addIfAbsent sees the same instance every time and
     * never adds it twice.
     */
    private val agreeObserver: (Boolean) -> Unit = { agreed ->
        if (agreed) PrivacyAgreementHandler.onAgreePolicy(agreed)
    }

    /**
     * Tracked apart from startedFor, because push may start on a later start() call than the
     * modules.
     */
    @Volatile
    private var pushStartedFor: Context? = null

    /**
     * Push starts once the app channel is known (written back by the device server, so on the first
     * run only after the registration: the write-back calls this again).
     */
    @Synchronized
    fun start() {
        val context = KLBaseApplication.getAppContext()
        // Reference comparison: the modules start once per application context; later calls, such
        // as the channel write-back, skip this.
        if (startedFor !== context) {
            startedFor = context
            startModules()
        }
        // An empty channel means it has not been written back yet; push then waits for a later
        // start() call and starts once.
        if (pushStartedFor !== context && InformationCenter.getAppChannel().isNotEmpty()) {
            pushStartedFor = context
            PushSDK.startInit()
            // Firebase's client id, once push has started Firebase, goes to the server
            if (FeatureSwitch.getAllowInitFireBase()) {
                // The token arrives asynchronously; the upload runs only on success, so a failed
                // token request uploads nothing.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { PushSDK.uploadCID(it, PushPlatform.FIREBASE) }
            }
        }
    }

    private fun startModules() {
        DeviceRepository.setStartFlowListener(PrivacyAgreementHandler)
        EventCenter.addAgreeObserver(agreeObserver)
        // AppConfig gives "" for a missing key; the channel is "" until it is written back.
        SdkInit.setConfig(
            AppConfig.getString("ZM_APP_ID"), AppConfig.getString("ZM_APP_KEY"), InformationCenter.getAppChannel()
        )
        ReportSdk.start()
        // Sorted by priority, lowest first, and stable for equal values; startInit runs a module
        // only when it is enabled.
        listOf(AppsFlyerInit, FacebookInit).sortedBy { it.priority }.forEach { it.startInit() }
        // Enabling also schedules a report run, now that ReportSdk.start() above has run.
        CCJob.setEnabled(true)
        // Added once per process, since startModules runs once per context.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundChecker())
    }
}
