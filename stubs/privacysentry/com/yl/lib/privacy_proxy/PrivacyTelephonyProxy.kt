// Stand-in for PrivacySentry's privacy-proxy PrivacyTelephonyProxy (JitPack only): each proxy passes the
// call to the plain TelephonyManager.
package com.yl.lib.privacy_proxy

import android.annotation.SuppressLint
import android.telephony.TelephonyManager

class PrivacyTelephonyProxy {
    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    object TelephonyProxy {
        /**
         * These call the TelephonyManager directly, with no consent check, caching or access
         * report as in PrivacySentry.
         */
        @JvmStatic
        fun getDeviceId(manager: TelephonyManager): String? = manager.deviceId

        @JvmStatic
        fun getImei(manager: TelephonyManager): String? = manager.imei

        @JvmStatic
        fun getImei(manager: TelephonyManager, slotIndex: Int): String? = manager.getImei(slotIndex)

        @JvmStatic
        fun getSimOperator(manager: TelephonyManager): String = manager.simOperator ?: ""

        @JvmStatic
        fun getSimState(manager: TelephonyManager): Int = manager.simState

        @JvmStatic
        fun getSimSerialNumber(manager: TelephonyManager): String = manager.simSerialNumber ?: ""
    }
}
