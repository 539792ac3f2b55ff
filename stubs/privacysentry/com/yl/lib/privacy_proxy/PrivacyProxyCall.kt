// Stand-in for PrivacySentry's privacy-proxy PrivacyProxyCall (com.github.allenymt.PrivacySentry, served on
// JitPack only): each proxy passes the call to the plain Android API.
package com.yl.lib.privacy_proxy

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.wifi.WifiInfo
import android.os.Build
import android.os.Environment
import android.provider.Settings
import java.io.File
import java.net.NetworkInterface

class PrivacyProxyCall {
    /**
     * Each proxy here calls the Android method directly. Unlike PrivacySentry's own proxies, it
     * reports no access, keeps no cache, and does not hand back empty results before consent or in
     * visitor mode.
     */
    object Proxy {
        @JvmStatic
        fun getRunningAppProcesses(manager: ActivityManager): List<ActivityManager.RunningAppProcessInfo>? =
            manager.runningAppProcesses

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getRunningTasks(manager: ActivityManager, maxNum: Int): List<ActivityManager.RunningTaskInfo> =
            manager.getRunningTasks(maxNum)

        @JvmStatic
        fun queryIntentActivities(manager: PackageManager, intent: Intent, flags: Int): List<ResolveInfo> =
            manager.queryIntentActivities(intent, flags)

        @JvmStatic
        fun getPackageInfo(manager: PackageManager, packageName: String?, flags: Int): PackageInfo =
            manager.getPackageInfo(packageName!!, flags)

        @JvmStatic
        fun getInstalledPackages(manager: PackageManager, flags: Int): List<PackageInfo> =
            manager.getInstalledPackages(flags)

        @JvmStatic
        fun getString(resolver: ContentResolver, name: String): String? = Settings.Secure.getString(resolver, name)

        @JvmStatic
        fun getSSID(info: WifiInfo): String = info.ssid

        @JvmStatic
        fun getMacAddress(info: WifiInfo): String = info.macAddress

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getSerial(): String = if (Build.VERSION.SDK_INT >= 26) Build.getSerial() else Build.SERIAL

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getExternalStorageDirectory(): File = Environment.getExternalStorageDirectory()

        @JvmStatic
        fun getHardwareAddress(networkInterface: NetworkInterface): ByteArray? = networkInterface.hardwareAddress

        @JvmStatic
        fun setPrimaryClip(manager: ClipboardManager, clip: ClipData) {
            manager.setPrimaryClip(clip)
        }
    }
}
