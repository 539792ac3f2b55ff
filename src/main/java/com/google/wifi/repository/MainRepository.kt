/*
 * Collects the app's server calls and a little local data in one singleton. Most functions build a
 * kueOkHttp request against an ApiEndpoints URL and route the reply to one of four places: a
 * LiveData, strategyPreferences, Constants fields or a returned map. Ad strategy is cached per
 * scene name in strategyPreferences. When the server call fails, a hard-coded strategy chosen by
 * request count is cached instead. Nav tabs come from bundled JSON in Constants, not from the
 * network.
 */
package com.google.wifi.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.wifi.data.NavTabEntity
import com.lib.common.Kue
import com.rp.module.datareport.BigDataReporter
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import configs.ApiEndpoints
import configs.Constants
import configs.cidPreferences
import configs.kueOkHttp
import configs.parseResponse
import configs.responseCode
import configs.strategyPreferences
import data.AdStrategyEntity
import data.DefaultConfigEntity
import data.Strategy
import helpers.EventTracker
import java.net.NetworkInterface
import org.json.JSONObject
import timber.log.Timber
import utils.JsonConverter
import utils.ReportKeyMapper

object MainRepository {

    /**
     * Returns a new LiveData on each call. It gets true only when the refresh response code is 0,
     * and false for any other code, a null code or a transport error; postValue works from any
     * thread, so the callback thread does not matter.
     */
    fun getToken(): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        kueOkHttp(Kue.appContext).request {
            url = ApiEndpoints.refreshUrl
            onSuccess {
                val success = (responseCode(it) == 0)
                liveData.postValue(success)
            }
            onError {
                liveData.postValue(false)
            }
        }
        return liveData
    }

    /**
     * A missing data key makes parseNavTabs throw JSONException rather than return null.
     */
    fun getNavTabs(): List<NavTabEntity>? {
        // Both branches read the same bundled nav tab JSON
        return if (Constants.isOnlineNavTabs) {
            parseNavTabs(Constants.navTabsJson)
        } else {
            parseNavTabs(Constants.navTabsJson)
        }
    }

    /**
     * Asks the server for the ad strategy of a scene on its times-th request and stores the result
     * as JSON in strategyPreferences under the scene name, replacing any earlier entry. Each stage
     * is reported to both EventTracker and BigDataReporter: rq when sent, rq_s on success, rq_f on
     * failure.
     */
    fun getAdSceneStrategy(scene: String, times: Int) {
        EventTracker.logEvent(
            "user_action",
            listOf(ReportKeyMapper.getFuncMenuByScene(scene), "request", "null", "null")
        )
        BigDataReporter.trackEvent(ReportKeyMapper.getSceneReportKey(scene), "rq")
        kueOkHttp(Kue.appContext).request {
            url = ApiEndpoints.adActionStrategyUrl
            data = mapOf("sence" to scene, "cnt" to times)
            synch = false
            // Only onSuccess is set, so a transport error logs no failure event here and leaves
            // the stored strategy for this scene unchanged.
            onSuccess {
                try {
                    val code = responseCode(it)
                    // A null or non-zero code counts as failure; for example, times 2 then stores
                    // the two-entry fallback from buildAdStrategy.
                    if (code == null || code != 0) {
                        // Fall back to the locally built strategy for this request count
                        EventTracker.logEvent(
                            "user_action",
                            listOf(ReportKeyMapper.getFuncMenuByScene(scene), "request_fail", "null", "null")
                        )
                        BigDataReporter.trackEvent(ReportKeyMapper.getSceneReportKey(scene), "rq_f")
                        val sharedPrefs = strategyPreferences(Kue.appContext)
                        val editor = sharedPrefs.edit()
                        val json = Gson().toJson(buildAdStrategy(times))
                        editor.putString(scene, json)
                        editor.apply()
                    } else {
                        val entity = parseResponse(it, AdStrategyEntity::class.java)
                        val sharedPrefs = strategyPreferences(Kue.appContext)
                        val editor = sharedPrefs.edit()
                        val json = Gson().toJson(entity)
                        editor.putString(scene, json)
                        editor.apply()
                        EventTracker.logEvent(
                            "user_action",
                            listOf(ReportKeyMapper.getFuncMenuByScene(scene), "request_success", "null", "null")
                        )
                        BigDataReporter.trackEvent(ReportKeyMapper.getSceneReportKey(scene), "rq_s")
                    }
                } catch (e: Exception) {
                    EventTracker.logEvent(
                        "user_action",
                        listOf(ReportKeyMapper.getFuncMenuByScene(scene), "request_fail", "null", "null")
                    )
                    BigDataReporter.trackEvent(ReportKeyMapper.getSceneReportKey(scene), "rq_f")
                    e.printStackTrace()
                    val sharedPrefs = strategyPreferences(Kue.appContext)
                    val editor = sharedPrefs.edit()
                    val json = Gson().toJson(buildAdStrategy(times))
                    editor.putString(scene, json)
                    editor.apply()
                }
            }
        }
    }

    /**
     * Maps the request count to a fixed list of Strategy values, all with version 1.0.0 and third
     * value 100. Counts 1, 2 and 3 get one, two and three entries; any other count (0, negative, 4
     * or more) gets an empty list.
     */
    private fun buildAdStrategy(times: Int): AdStrategyEntity {
        return when (times) {
            1 -> AdStrategyEntity(
                listOf(
                    Strategy("in_sjss_video", 6, 100)
                ), "1.0.0"
            )
            2 -> AdStrategyEntity(
                listOf(
                    Strategy("in_sjss_chaping", 3, 100),
                    Strategy("in_sjss_dialog1", 1, 100)
                ), "1.0.0"
            )
            3 -> AdStrategyEntity(
                listOf(
                    Strategy("in_sjss_qp_video", 2, 100),
                    Strategy("in_sjss_dialog1", 1, 100),
                    Strategy("in_sjss_chaping", 3, 100)
                ), "1.0.0"
            )
            else -> AdStrategyEntity(arrayListOf(), "1.0.0")
        }
    }

    /**
     * Expects an object whose data member holds the array. data is turned back into text with
     * toString, then decoded by Gson through the TypeToken, which keeps the NavTabEntity element
     * type that a plain List class would lose at runtime.
     */
    fun parseNavTabs(str: String): List<NavTabEntity> {
        val type = object : TypeToken<List<NavTabEntity>>() {}.type
        val jsonObject = JSONObject(str)
        val listStr = jsonObject.get("data").toString()
        return Gson().fromJson<List<NavTabEntity>>(listStr, type)
    }

    /**
     * On code 0, copies two values from DefaultConfigEntity into Constants globals. Any other
     * code, parse failure or network error leaves the earlier Constants values as they were and
     * only prints a stack trace.
     */
    fun getAppDefaultConfig() {
        kueOkHttp(Kue.appContext).request {
            url = ApiEndpoints.appConfigUrl
            synch = false
            onSuccess {
                try {
                    val code = responseCode(it)
                    if (code == 0) {
                        val entity = parseResponse(it, DefaultConfigEntity::class.java)
                        Constants.kaipingDelay = entity.kaiping.delay
                        Constants.laji = entity.laji
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            onError {
                it.printStackTrace()
            }
        }
    }


    /**
     * With synch = true the request call returns the response, which is parsed here on the
     * caller's thread. The result is null when the response is missing, the code is not 0, data is
     * absent or blank, or parsing throws; otherwise it is the data object converted to a map.
     */
    fun postCompetitor(): Map<String, Any>? {
        val response = kueOkHttp(Kue.appContext).request {
            url = ApiEndpoints.jinpinUrl
            synch = true
            data = mapOf("ver" to Constants.appVersion, "qid" to Constants.qid)
        }

        var map: Map<String, Any>? = null
        val code = if (response != null) responseCode(response) else null
        val isSuccess = code != null && code == 0
        if (isSuccess) {
            try {
                val msgStr = response!!.body()
                val obj = JSONObject(msgStr)
                if (obj.has("data")) {
                    // getString returns the data value as text, so a nested object is parsed again
                    // by JSONObject; a data array would throw there and be logged by Timber.
                    val dataStr = obj.getString("data")
                    if (!dataStr.isNullOrBlank() && dataStr.isNotEmpty()) {
                        map = JsonConverter.toMap(JSONObject(dataStr))
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        return map
    }

    /**
     * Nothing here ever posts to this LiveData, so observers receive no value.
     */
    fun createEmptyStatus(): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        return liveData
    }

    /**
     * Accepts a value and discards it; calling it has no effect.
     */
    fun setJiguangCid(jiguang_cid: String) {
        // No-op.
    }

    /**
     * Get MAC address.
     */
    private fun getMacAddress(): String {
        // Returned when no wlan0 interface is found or enumeration throws; a wlan0 interface
        // without a hardware address returns an empty string instead.
        var mac = "02:00:00:00:00:00"
        try {
            val all = NetworkInterface.getNetworkInterfaces()
            for (nif in all) {
                if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                val macBytes = PrivacyProxyCall.Proxy.getHardwareAddress(nif) ?: return ""
                val res1 = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and
                    // 0xFF give 0A:FF: before the trailing colon is removed.
                    res1.append(String.format("%02X:", b))
                }
                if (res1.isNotEmpty()) {
                    res1.deleteCharAt(res1.length - 1)
                }
                return res1.toString()
            }
        } catch (e: Exception) {
        }
        return mac
    }

    /**
     * Sends udi plus whichever vendor CID values are stored in cidPreferences. getui_cid is always
     * sent as an empty string, and each vendor key is added only when its stored value is
     * non-empty, so missing vendors are left out rather than sent blank.
     */
    fun uploadCID() {
        val params = mutableMapOf<String, Any?>(
            "udi" to Constants.udi
        )
        params["getui_cid"] = ""
        val oppoCID = cidPreferences(Kue.appContext).getString("OPPO_CID","")
        if (!oppoCID.isNullOrEmpty()) {
            params["oppo_cid"] = oppoCID
            Timber.tag("uploadCID").d("oppo_cid:$oppoCID")
        }

        val vivoCID = cidPreferences(Kue.appContext).getString("VIVO_CID","")
        if (!vivoCID.isNullOrEmpty()) {
            params["vivo_cid"] = vivoCID
            Timber.tag("uploadCID").d("vivo_cid:$vivoCID")
        }

        val huaweiCID = cidPreferences(Kue.appContext).getString("HUAWEI_CID","")
        if (!huaweiCID.isNullOrEmpty()) {
            params["huawei_cid"] = huaweiCID
            Timber.tag("uploadCID").d("huawei_cid:$huaweiCID")
        }

        val xmCID = cidPreferences(Kue.appContext).getString("XM_CID","")
        if (!xmCID.isNullOrEmpty()) {
            params["xm_cid"] = xmCID
            Timber.tag("uploadCID").d("xm_cid:$xmCID")
        }

        // The outcome is only logged; nothing is retried or stored, so a failed upload is lost
        // until uploadCID runs again.
        kueOkHttp(Kue.appContext).request {
            url = ApiEndpoints.cidUploadUrl
            data = params
            onSuccess {
                Timber.tag("uploadCID").d("onReceiveClientId -> cid上报成功")
            }
            onError {
                Timber.tag("uploadCID").e("onReceiveClientId -> clientid = 为空")
            }
        }
    }

}
