/*
 * Sets up the AppsFlyer attribution library when FeatureSwitch.isModuleEnabled is true, and then
 * handles its callbacks. initialize sets debug logging, the customer user id and the OAID, then
 * calls init and start with the same AF_DEV_KEY value, registering the two nested callback
 * classes. Successful conversion data is logged, sent to ReportSender as JSON, and passed to
 * reportConversionData. That method copies selected fields into AppsFlyerSp under short af_* keys
 * and notifies EventCenter when af_status changes. logAttribution dumps identifiers and host
 * details after each success callback, and getAppsFlyerUid supplies the UID to SdkInit's provider.
 */
package app.sdk.appsflyer

import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.infomation.InformationCenter
import com.android.sdk.mod.platform.abroad.af.AppsFlyerSp
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.cp.sdk.common.utils.SimpleJson
import app.sdk.lib.core.init.ReaSdkBase
import reporting.FeatureSwitch
import reporting.ReportSender
import app.sdk.lib.core.util.AppConfig
import app.sdk.lib.core.util.AppsFlyerDeviceIds
import app.runtime.util.Logger
import oaid.HardwareIdHelper
import selviria.device.DeviceIdentifier

object AppsFlyerInit : ReaSdkBase() {

    override val priority: Int
        get() = 105

    override val isEnabled: Boolean
        get() {
            return FeatureSwitch.isModuleEnabled
        }

    override fun initialize() {
        // Debug logging is tied to InformationCenter.isSimStateReady, not to a build flag.
        AppsFlyerLib.getInstance().setDebugLog(InformationCenter.isSimStateReady)

        // The customer user id and OAID are set before init and start, so they are already
        // configured when the library starts.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceIdentifier.getUniqueDeviceId())

        AppsFlyerLib.getInstance().setOaidData(HardwareIdHelper.getOaid(context))

        Logger.log("上下文对象是否为空：${context == null}$context")

        // init and start read AF_DEV_KEY separately, so both calls must see the same config value;
        // conversion results arrive on AppsFlyerConversionCallback and start results on
        // AppsFlyerRequestCallback.
        AppsFlyerLib.getInstance().init(AppConfig.getString("AF_DEV_KEY"), AppsFlyerConversionCallback(), context)

        AppsFlyerLib.getInstance().start(context, AppConfig.getString("AF_DEV_KEY"), AppsFlyerRequestCallback())

    }


    /**
     * 记录AppsFlyer归因信息，供多个地方复用
     */
     fun logAttribution(msg: String) {
        Logger.log("${msg}adid：${AppsFlyerDeviceIds.getAdid(  context)}" )
        Logger.log("${msg}oaid：${HardwareIdHelper.getOaid(context)}" )
        Logger.log("${msg}getAppsFlyerUID：${AppsFlyerLib.getInstance().getAppsFlyerUID(context).toString()}" )
        Logger.log("${msg}getAttributionId：${AppsFlyerLib.getInstance().getAttributionId(context).toString()}" )
        Logger.log("${msg}sdkVersion：${AppsFlyerLib.getInstance().sdkVersion.toString()}" )
        Logger.log("${msg}hostName：${AppsFlyerLib.getInstance().hostName.toString()}" )
        Logger.log("${msg}hostPrefix：${AppsFlyerLib.getInstance().hostPrefix.toString()}" )

    }
    fun getAppsFlyerUid(): String {
        val appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
        // A null UID from the library becomes an empty string, so callers never receive null.
        return appsFlyerUID ?: ""
    }

    /**
     * 处理转化数据：把归因字段以 af_* 键写入 AppsFlyerSp，状态变化时通知 EventCenter
     */
    fun reportConversionData(conversionData: Map<String, Any>) {
        // The map is rebuilt on every call, so AppsFlyerSp.setData gets only the fields in this
        // payload. For example, {media_source: x, campaign: c, af_status: Organic} becomes
        // {af_msc: x, af_c: c, af_stt: Organic}.
        val extractData = HashMap<String, String>()
        try {
            val mediaSource = conversionData["media_source"]
            if (mediaSource != null) {
                extractData["af_msc"] = mediaSource.toString()
            }
            val campaign = conversionData["campaign"]
            if (campaign != null) {
                extractData["af_c"] = campaign.toString()
            }
            val campaignId = conversionData["campaign_id"]
            if (campaignId != null) {
                extractData["af_cid"] = campaignId.toString()
            }
            // Source keys mix af_-prefixed names (af_adset, af_ad) with plain ones (adset_id,
            // campaign_id), so each lookup must keep its exact key.
            val adset = conversionData["af_adset"]
            if (adset != null) {
                extractData["af_as"] = adset.toString()
            }
            val adsetId = conversionData["adset_id"]
            if (adsetId != null) {
                extractData["af_asid"] = adsetId.toString()
            }
            val ad = conversionData["af_ad"]
            if (ad != null) {
                extractData["af_a"] = ad.toString()
            }

            // 写入全局存储
            var oldStatus = AppsFlyerSp.getStatus()
            // Both values start from the stored status, and newStatus changes only when the
            // payload has af_status, so a payload without it never fires onStatusChanged.
            var newStatus = AppsFlyerSp.getStatus()

            val status = conversionData["af_status"]
            if (status != null) {
                newStatus = status.toString()
                // 更新内部存储的状态
                AppsFlyerSp.setStatus(status.toString())

                // setStatus has already run by this point, so the stored status is updated even if
                // setData or the event later throws.
                extractData["af_stt"] = status.toString()
            }

            AppsFlyerSp.setData(extractData)
            Logger.log("oldStatus:$oldStatus newStatus:$newStatus")
            // The comparison ignores case: Organic against organic counts as unchanged and raises
            // no event.
            if (!oldStatus.equals(newStatus,true)){
                EventCenter.onStatusChanged(oldStatus,newStatus)
            }
        } catch (e: Throwable) {
            // 忽略转换异常
            e.printStackTrace()
        }
    }


    internal class AppsFlyerConversionCallback : AppsFlyerConversionListener {

        override fun onConversionDataFail(error: String?) {
            Logger.log("onConversionDataFail：$error")
        }

        /**
         * This logs deep-link attribution data; logAttribution still runs when the map is null.
         */
        override fun onAppOpenAttribution(conversionData: Map<String, String>?) {
            conversionData?.let {
                Logger.log("onAppOpenAttribution：${SimpleJson().fromHashMap(HashMap(conversionData))}")
            }
            logAttribution("init Attribution success ")
        }

        override fun onAttributionFailure(error: String?) {
            Logger.log("onAttributionFailure：$error")
        }

        override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
            conversionData?.let {
                val conversionJsonString = SimpleJson().fromHashMap(HashMap(conversionData))
                Logger.log("onConversionDataSuccess：$conversionJsonString")
                // The raw JSON is reported before extraction, so ReportSender gets every field,
                // including ones reportConversionData drops.
                ReportSender.reportConversion(conversionJsonString)

                // 处理 onConversionDataSuccess 的数据
                reportConversionData(conversionData)
            }
            // This runs even for a null payload, which skips both the report and the extraction.
            logAttribution("init success ")
        }

    }

    internal class AppsFlyerRequestCallback : AppsFlyerRequestListener {
        override fun onError(code: Int, message: String) {
            Logger.log("onError,p0:$code p1:$message")
        }

        override fun onSuccess() {
            Logger.log("onSuccess")
            // The "start success" prefix tells these log lines apart from the two
            // conversion-callback dumps.
            logAttribution("start success ")
        }

    }

}
