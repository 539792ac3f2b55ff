/*
 * Implements ProgressListener callbacks, and each one runs a fixed sequence of calls into the
 * SDK's privacy, event, job and reporting objects. Agreement callbacks reset and restart privacy
 * setup, and onShowPolicyUI shows the policy UI only for a non-empty value when InformationCenter
 * allows it. The config callbacks turn event reporting on or off to match InformationCenter, set
 * up the privacy policy again and flush pending reports. onUpdateChannel enables CCJob and
 * onLoadError disables it.
 */
package app.startup

import app.sdk.init.SdkInit
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.events.ProgressListener
import com.android.sdk.mod.impl.PrivacyPolicyImpl
import com.android.sdk.mod.infomation.InformationCenter
import com.android.sdk.mod.manager.CCJob
import app.sdk.core.internal.privacy.PrivacyCore
import app.sdk.core.internal.privacy.PrivacyInit
import app.runtime.util.Logger
import app.sdk.core.internal.impl.util.PrivacyStore
import app.sdk.core.internal.impl.prefs.AppPrefs
import app.sdk.core.internal.impl.state.SwitchState
import app.sdk.core.internal.impl.monitor.LaunchTimer
import app.sdk.core.internal.impl.monitor.StartupMonitor
import app.sdk.core.internal.impl.report.ReportCollector
import reporting.ReportSender

/**
 * 隐私协议处理器
 */
object PrivacyAgreementHandler : ProgressListener {
    
    override fun onAgreementPolicy() {
        // The anchor code goes to the device repository before the SDK parts start.
        SdkInit.setAnchorCode(SdkInit.code400)
        // PrivacyInit and PrivacyCore are reset before the application components and the privacy
        // policy are set up again.
        PrivacyInit.init()
        PrivacyCore.reset()
        KLBaseApplication.getInstance().initComponents()
        KLBaseApplication.getInstance().initPrivacyPolicy()
        Logger.log("---------------当风控值发生变化 onAgreementPolicy 时 初始化隐私协议---------- ")
        // If no listener is registered, the safe call skips onCancel.
        PrivacyPolicyImpl.getListener()?.onCancel()
    }

    override fun onShowPolicyUI(value: String) {
        // value is a non-null String, so this check only filters out the empty string, which
        // leaves the privacy state untouched.
        if (!value.isNullOrEmpty()) {
            PrivacyInit.reset()
            PrivacyCore.prepare()
            // prepare runs even when privacy access is denied; only the show step is gated.
            if (InformationCenter.canAccessPrivacy()) {
                PrivacyCore.show()
            }
        }
    }

    override fun onAgreePolicy(status: Boolean) {
        // The privacy state is cleared before both stores are flushed to persistent storage.
        PrivacyCore.clear()
        PrivacyStore.flush()
        AppPrefs.flush()
    }

    override fun onUpdateTextSize(size: Float) {
        // Event reporting is switched to follow InformationCenter's current flag each time this
        // update arrives.
        EventCenter.setEnabled(InformationCenter.isEnabled())
        KLBaseApplication.getInstance().initPrivacyPolicy()
        Logger.log("---------------当风控值发生变化 onAgreementPolicy 时 初始化隐私协议---------- ")
        ReportCollector.collect()
        LaunchTimer.flush()
    }

    override fun onUpdateChannel(channelKey: String, channelValue: String) {
        ReportSender.reportChannel(channelKey, channelValue)
        KLBaseApplication.getInstance().initPrivacyPolicy()
        Logger.log("---------------当渠道回写成功 onUpdateChannel 时 初始化隐私协议---------- ")
        CCJob.setEnabled(true)
        EventCenter.setEnabled(InformationCenter.isEnabled())
        ReportCollector.collect()
        // Collected reports are flushed right away only when privacy is not compliant.
        if (!InformationCenter.isPrivacyCompliant()) {
            ReportCollector.flush()
        }
        LaunchTimer.flush()
    }

    override fun onLoadError() {
        // This is the reverse of the CCJob enabling in onUpdateChannel, and it also stops the
        // startup monitor.
        CCJob.setEnabled(false)
        SwitchState.flush()
        StartupMonitor.stop()
    }
}
