package com.android.sdk.mod.infomation

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.mod.utils.LauncherSP
import com.cp.sdk.common.utils.CacheHelper

/**
 * What the SDK may do and knows: the user's privacy agreement gates every collection; the app
 * channel is written back once by the attribution side, until then the launcher waits for it.
 */
object InformationCenter {
    private const val FLAG_PRIVACY_COMPLIANT = 1
    private const val FLAG_SIM_READY = 2
    private const val APP_CHANNEL_KEY = "APP_CHANNEL"

    /**
     * Opened on first use, which happens after the application instance has been set.
     */
    private val cacheHelper by lazy {
        CacheHelper(KLBaseApplication.getInstance()).apply {
            open("TABLE_NAME_INFORM", 1)
        }
    }

    /** The user agreed to the privacy policy in the launcher. */
    fun isPrivacyCompliant(): Boolean = LauncherSP.isAgreementUserDialog()

    /**
     * The JvmName avoids a clash with the function isPrivacyCompliant(), which has the same JVM
     * signature.
     */
    @get:JvmName("privacyCompliant")
    val isPrivacyCompliant: Boolean
        get() = isPrivacyCompliant()

    fun canAccessPrivacy(): Boolean = isPrivacyCompliant()

    fun isAllowedToShow(): Boolean = isPrivacyCompliant()

    fun isEnabled(): Boolean = isPrivacyCompliant()

    /** The SIM card is ready; read only after the agreement. */
    val isSimStateReady: Boolean
        get() {
            // Without the agreement, the SIM state is never read.
            if (!isAllowedToShow()) return false
            val tm = KLBaseApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // A missing TelephonyManager counts as not ready.
            return tm?.simState == TelephonyManager.SIM_STATE_READY
        }

    /** The SDK app id of the manifest (meta-data ZM_APP_ID), "" without one. */
    val systemSetting: String
        get() {
            val context = KLBaseApplication.context
            return try {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData?.get("ZM_APP_ID")?.toString() ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

    /** The app channel written back by the attribution side, "" before that. */
    fun getAppChannel(): String = cacheHelper.getString(APP_CHANNEL_KEY, "")

    /** True while the channel is not written back yet. */
    fun isChannelUpdate(): Boolean = getAppChannel().isEmpty()

    /** Bits of what may be collected: 1 privacy agreed, 2 SIM ready. */
    fun getInformFlags(): Int {
        // For example, agreed with the SIM ready gives 1 or 2 = 3; agreed without a ready SIM
        // gives 1.
        var flags = 0
        if (isPrivacyCompliant()) flags = flags or FLAG_PRIVACY_COMPLIANT
        // The SIM bit can only come with the privacy bit, because isSimStateReady is false without
        // the agreement.
        if (isSimStateReady) flags = flags or FLAG_SIM_READY
        return flags
    }
}
