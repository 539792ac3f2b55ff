/*
 * Registers push tokens from several vendor channels with a backend. initPush can turn on Firebase
 * auto-init. uploadCID builds a map of app identifiers plus one channel-specific token, then
 * postData finds the domain and queues uploadCid on a handler. uploadCid sends the map as a POST
 * body through a Retrofit service and only logs the result.
 */
package com.android.sdk.mod.platform.others

import android.content.Context
import android.content.SharedPreferences
import com.agile.frame.network.NetworkApi
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.mod.infomation.InformationCenter
import com.android.sdk.mod.platform.report.Report
import com.android.sdk.mod.utils.LauncherHandler
import com.android.sdk.mod.utils.push.PushPlatform
import com.google.firebase.messaging.FirebaseMessaging
import reporting.FeatureSwitch
import sdk.facade.SdkManager
import sdk.core.base.lib.platform.ReaSdkBase
import sdk.core.base.lib.utils.AppConfig
import sdk.core.base.lib.utils.BuildInfo
import app.runtime.util.Logger
import sdk.core.base.lib.utils.UrlUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.SkipCallbackExecutor
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** description :推送SDK */

object PushSDK : ReaSdkBase() {
    override fun getPlatformId(): Int {
        return 103
    }
    override fun isPushEnabled(): Boolean = true
    private val sp: SharedPreferences by lazy {
        KLBaseApplication.context.getSharedPreferences("PushSP", Context.MODE_PRIVATE)
    }

    /**
     * Firebase starts only when the feature switch allows it; otherwise this method only logs.
     */
    override fun initPush() {
        Logger.log("推送开关：" + FeatureSwitch.getPushSwitch() + BuildInfo.getVersion())
        Logger.log("推送开关：allowInitFireBasePushSDK = ${FeatureSwitch.getAllowInitFireBase()}")
        if (FeatureSwitch.getAllowInitFireBase()) {
            initFireBase()
        }
    }

    fun uploadCID(cid: String?, channel: PushPlatform) {
        Logger.log("uploadCID cid:$cid channel:$channel")
        // These base fields go out for every channel. The request is still sent when cid is null
        // or empty, and then it carries only these fields.
        val postData: MutableMap<String, String?> = mutableMapOf("udi" to InformationCenter.getAppChannel())
        postData.put("app_code",AppConfig.get("ZM_APP_ID"))
        when (channel) {
            PushPlatform.GT -> {
                if (cid.isNullOrEmpty().not()) {
                    postData.put("getui_cid", cid)//个推
                    Logger.log("getui_cid:$cid")
                }
            }
            PushPlatform.HUAWEI -> {
                if (cid.isNullOrEmpty().not()) {
                    postData.put("huawei_cid", cid)//华为
                    Logger.log("huawei_cid:$cid")
                }
            }
            PushPlatform.XIAOMI -> {
                if (cid.isNullOrEmpty().not()) {
                    postData.put("xm_cid", cid)//小米
                    Logger.log("xm_cid:$cid")
                }
            }
            PushPlatform.OPPO -> {
                if (cid.isNullOrEmpty().not()) {
                    postData.put("oppo_cid", cid)//OPPO
                    Logger.log("oppo_cid:$cid")
                }
            }
            PushPlatform.VIVO -> {
                if (cid.isNullOrEmpty().not()) {
                    postData.put("vivo_cid", cid)//vivo
                    Logger.log("vivo_cid:$cid")
                }
            }
            // Only the Firebase channel also sends timezone, country and language next to the
            // token, read from Report each time.
            PushPlatform.FIREBASE -> {
                if (cid.isNullOrEmpty().not()) {
                    postData.put("google_cid", cid)
                    postData.put("timezone", Report.getLocaleInfo().timezone)//时区
                    postData.put("country", Report.getLocaleInfo().country)//国家
                    postData.put("language", Report.getLocaleInfo().language)//语言
                    Logger.log("firebase ---> postData:$postData")
                }
            }
            else -> {
            }
        }
        postData(postData)
    }

    fun initFireBase() {
        Logger.log("initFireBase")
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
    }

    private fun postData(postData: Map<String, String?>) {
        // A missing domain becomes an empty string and the request is still attempted.
        val domain = SdkManager.getInstance().urlConfig.domain ?: ""
        Logger.log("push cid domain:" + domain)
        // The upload runs as a posted task, so this method returns before the request is built.
        LauncherHandler.createHandler().post {
            uploadCid(domain, postData)
        }
    }

    private fun uploadCid(
        domain: String,
        postData: Map<String, String?>
    ) {
        Logger.log("request:$domain params:$postData")
        // The domain is the service's base, and the normalized cid URL fills the path. A failure
        // is only logged and the request is not retried.
        NetworkApi.instance
            .getService(UploadService::class.java, domain)
            .upload(UrlUtils.normalize(SdkManager.getInstance().urlConfig.cidUrl), postData).enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Logger.logError(t)
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    Logger.log("upload cid:${response.body()}")
                }
            })
    }

    interface UploadService {
        /**
         * Callbacks skip Retrofit's callback executor and run on the thread that finished the
         * call. Because the path is marked encoded, slashes in it are not escaped.
         */
        @SkipCallbackExecutor
        @POST("{path}")
        fun upload(@Path(value = "path", encoded = true) path: String, @Body map: Map<String, String?>): Call<String>
    }
}
