/*
 * Builds the device-info record for DeviceRepository from app settings and runtime flags.
 * setConfig stores the app id, key and channel, then calls startInit; initialize combines these
 * with AppConfig's DEFAULT_QID, SdkManager URL config, InformationCenter flags and URL-encoded tag
 * values. A DeviceIdProvider passed alongside links the repository to the AppsFlyer UID. The
 * object also exposes fixed codes, a detect value, anchor-code updates and a SIM-presence check.
 */
package app.sdk.init

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import app.sdk.appsflyer.AppsFlyerInit
import com.android.sdk.mod.infomation.InformationCenter
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy
import app.sdk.lib.core.init.ReaSdkBase
import reporting.FeatureSwitch
import app.sdk.lib.core.util.AppConfig
import app.runtime.util.Logger
import app.sdk.lib.core.util.UrlUtils
import selviria.device.DeviceIdentifier
import selviria.device.DeviceInfo
import selviria.device.DeviceRepository
import selviria.device.ValueProvider
import sdk.facade.SdkManager

object SdkInit : ReaSdkBase() {
    /**
     * These three fields stay null until setConfig assigns them, and initialize passes them to the
     * builder as they are.
     */
    private var appKey: String? = null
    private var appId: String? = null

    private var channel: String? = null

    private const val CODE_100 = 100
    private const val CODE_200 = 200
    private const val CODE_300 = 300
    private const val CODE_400 = 400
    /**
     * 初始化 SDK
     */
    override fun initialize() {
        Logger.log("Device devices appId:" + InformationCenter.systemSetting)

        val tagValue = DeviceInfo.Extras()
        // The tag key and value are URL-encoded before they are stored in the extras.
        tagValue.tag = UrlUtils.encode(SdkManager.urlConfig.params.tagKey)
        tagValue.value = UrlUtils.encode(SdkManager.urlConfig.params.tagValue)

        val builder = DeviceInfo.Builder(
            appId,
            AppConfig.getString("DEFAULT_QID"),
            appKey,
            channel,
            InformationCenter.systemSetting,
            SdkManager.urlConfig.extraValue,
            SdkManager.urlConfig.enabled!!,
            InformationCenter.isPrivacyCompliant,
            tagValue
        )


        DeviceRepository.init(
            context, builder.build(),DeviceIdProvider()
        )

    }
    override val priority: Int
        get() = 3

    override val isEnabled: Boolean
        get() { return FeatureSwitch.isSdkEnabled }

    fun setConfig(appId: String, appKey: String, channel: String) {
        this.appId = appId
        this.appKey = appKey
        this.channel = channel

         // The fields are assigned before startInit, so initialize sees the new values.
         startInit()
    }

    /**
     * These getters expose the private constants; for example, code200 returns 200.
     */
    val code200: Int
        get() = CODE_200


    val code100: Int
        get() = CODE_100


    val code300: Int
        get() = CODE_300

    val code400: Int
        get() = CODE_400

    val detectValue: Float
        get() {
            return selviria.device.model.DeviceModel.getDetectValue(context)
        }

    fun setAnchorCode(code: Int) {
        try {
            // Any failure from updateAnchorCode is swallowed without logging.
            DeviceRepository.updateAnchorCode(code)
        } catch (_: Throwable) {
        }
    }

    // 隐私合规时提供 AppsFlyer UID，否则返回空串
    internal class DeviceIdProvider: ValueProvider {
        override fun getValue(): String {
           if (InformationCenter.isPrivacyCompliant){
               // getAppsFlyerUid already maps a null library UID to an empty string.
               return AppsFlyerInit.getAppsFlyerUid()
           }
            return ""
        }
    }


    /**
     * 检查设备是否插有 SIM 卡；未获准读取或出错时默认返回 true。
     */
    fun hasSimCard(): Boolean {
        return try {
            // This runs before the permission check, so a disallowed state returns true without
            // touching TelephonyManager.
            if (!InformationCenter.isAllowedToShow()) return true

            // 无必要权限直接默认有 SIM
            if (!DeviceIdentifier.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                return true
            }

            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // simState==SIM_STATE_ABSENT 或 UNKNOWN 都视为无卡
            val state = PrivacyTelephonyProxy.TelephonyProxy.getSimState(tm)
            // Only ABSENT and UNKNOWN count as no card, so READY or PIN_REQUIRED both return true.
            state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any exception, including a failed cast of the system service, falls back to
            // reporting a card present.
            true
        }
    }
}
