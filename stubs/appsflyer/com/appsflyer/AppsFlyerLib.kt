// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served here). It keeps the dev key,
// gives the install an AppsFlyer id (kept in the app's preferences), holds the conversion listener
// registered by init, and answers start. No attribution server is reached, so what only goes there (the
// customer user id, the OAID, the debug flag) is not kept, and conversion data arrives only through
// deliverConversionData, as the SDK would hand it on from its server.
package com.appsflyer

import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener
import java.util.UUID

class AppsFlyerLib private constructor() {
    var devKey: String? = null
        private set
    var isStarted = false
        private set
    private var conversionListener: AppsFlyerConversionListener? = null

    /**
     * A fixed text in this stub; the SDK's sdkVersion gives its actual version string.
     */
    val sdkVersion: String = "stand-in"
    val hostName: String = ""
    val hostPrefix: String = ""

    fun setDebugLog(debug: Boolean) {
    }

    fun setCustomerUserId(id: String?) {
    }

    fun setOaidData(oaid: String?) {
    }

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.devKey = devKey
        conversionListener = listener
        getAppsFlyerUID(context)
        return this
    }

    fun start(context: Context, devKey: String?, listener: AppsFlyerRequestListener?) {
        if (devKey.isNullOrEmpty() || devKey != this.devKey) {
            listener?.onError(41, "No dev key")
            return
        }
        isStarted = true
        listener?.onSuccess()
    }

    fun getAppsFlyerUID(context: Context): String? {
        val prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
        var uid = prefs.getString("AF_INSTALLATION", null)
        if (uid == null) {
            uid = System.currentTimeMillis().toString() + "-" + UUID.randomUUID().mostSignificantBits.toULong()
            prefs.edit().putString("AF_INSTALLATION", uid).apply()
        }
        return uid
    }

    fun getAttributionId(context: Context): String? = null

    /** Hands conversion data to the listener registered by init, as the SDK does when its server answers. */
    fun deliverConversionData(conversionData: Map<String, Any>) {
        conversionListener?.onConversionDataSuccess(conversionData)
    }

    companion object {
        private var instance: AppsFlyerLib? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AppsFlyerLib = instance ?: AppsFlyerLib().also { instance = it }
    }
}
