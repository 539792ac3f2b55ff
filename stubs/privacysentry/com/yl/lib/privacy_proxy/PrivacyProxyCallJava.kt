// Stand-in for PrivacySentry's privacy-proxy PrivacyProxyCallJava (JitPack only): passes the call to the
// plain WifiInfo.
package com.yl.lib.privacy_proxy

import android.net.wifi.WifiInfo

object PrivacyProxyCallJava {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getIpAddress(info: WifiInfo): Int = info.ipAddress
}
