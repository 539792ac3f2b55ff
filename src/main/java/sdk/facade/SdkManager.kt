package sdk.facade

import android.content.Context
import android.content.pm.ApplicationInfo
import com.android.sdk.mod.component.KLBaseApplication
import configs.ApiEndpoints

/**
 * The SDK's settings: debug mode (the app is debuggable) and the server settings (urlConfig), whose
 * host is the app's backend (ApiEndpoints.baseUrl).
 */
object SdkManager {
    @JvmField
    val instance: SdkManager = this

    /**
     * getInstance and instance both return this object, for Java and Kotlin callers.
     */
    fun getInstance(): SdkManager = this

    val urlConfig = UrlConfig()

    /**
     * domain is read from ApiEndpoints on every access, so it follows changes to baseUrl.
     */
    class UrlConfig {
        /** Host of the SDK's requests (device registration, reports, push client ids). */
        val domain: String? get() = ApiEndpoints.baseUrl
        /** Path of the push client-id upload. */
        val cidUrl: String = "/api/common/push/cid_upload"
        /** Path of the reports. */
        val reportUrl: String = "/sdk/report"
        /** Path segment of the device-registration requests. */
        val devicePath: String = "device"
        /** Extra value handed to the device registration. */
        val extraValue: String? = ""
        /** Whether the SDK may read the device's hardware identifiers (after the privacy agreement). */
        val enabled: Boolean? = true
        val params = Params()
    }

    /** The channel tag (key and value) handed to the device registration. */
    class Params {
        val tagKey: String = ""
        val tagValue: String = ""
    }

    fun isDebugMode(): Boolean {
        // With no application context yet, or if the lookup throws, the app counts as not debug.
        val context: Context = runCatching { KLBaseApplication.getAppContext() }.getOrNull() ?: return false
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun initBehavior() {
        // No behaviour module is part of this program: nothing is started here.
    }
}
