/*
 * Reads device, SIM, network, storage and notification facts from Android system services and
 * Build constants, all as stateless top-level functions. Most functions fetch a system service
 * from the QlApp.app context or a passed Context. Reads of identifiers, SIM data, addresses and
 * storage paths go through the privacy proxy calls instead of the platform getters. Each call
 * queries the system again and keeps no cache. Several of them return an empty string, null or
 * false when the data is unavailable or a read throws.
 */
package utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.app.NotificationManager
import android.os.Build
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager

import app.QlApp

import com.lib.common.BaseActivity
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import com.yl.lib.privacy_proxy.PrivacyProxyCallJava
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy
import com.yl.lib.privacy_replace.PrivacyFile

import java.io.File
import java.util.Locale
import java.util.UUID

import timber.log.Timber

/**
 * Returns true as soon as a file named su exists in any listed directory. Each entry ends in a
 * slash, so appending su forms the full path.
 */
fun isDeviceRooted(): Boolean {
    val paths = arrayOf(
        "/system/bin/",
        "/system/xbin/",
        "/sbin/",
        "/system/sd/xbin/",
        "/system/bin/failsafe/",
        "/data/local/xbin/",
        "/data/local/bin/",
        "/data/local/"
    )
    for (i in paths) {
        if (PrivacyFile("${i}su").exists()) {
            return true
        }
    }
    return false
}

/**
 * 判断APP开启通知权限没
 * @return true 表示开启
 */
fun isNotificationEnabled(): Boolean {
    if (QlApp.app == null) {
        return false
    }

    // isOpen is the app-ops answer. It is the result unless the newer checks below override it.
    val isOpen = AppOpsUtils.isPostNotificationAllowed(QlApp.app!!)
    val notificationManager =
        QlApp.app?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // On API 24 and above, a global notifications-off setting forces false. On API 26 and above,
    // an existing stepChannelId channel decides by its importance. If that channel is missing, the
    // function falls back to isOpen.
    if (isOpen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (!notificationManager.areNotificationsEnabled()) {
            return false
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel("stepChannelId") != null) {
                    val notificationChannel =
                        notificationManager.getNotificationChannel("stepChannelId")
                    return notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
                }
            }
        }
    }

    return isOpen
}


fun getAndroidId(): String? {
    return PrivacyProxyCall.Proxy.getString(
        BaseActivity.app().applicationContext.contentResolver,
        Settings.Secure.ANDROID_ID
    )
}


fun getSimOperator(ctx: Context): String {
    val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Returns an empty string unless the SIM reports SIM_STATE_READY, so callers never see an
    // operator code for an absent or locked SIM.
    if (PrivacyTelephonyProxy.TelephonyProxy.getSimState(tm) == TelephonyManager.SIM_STATE_READY) {
        return PrivacyTelephonyProxy.TelephonyProxy.getSimOperator(tm)
    }
    return ""
}


@SuppressLint("MissingPermission")
fun getSimSerialNumber(ctx: Context): String {
    val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return PrivacyTelephonyProxy.TelephonyProxy.getSimSerialNumber(tm)
}


fun getPhoneType(): Int {
    val tm = QlApp.app?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return tm.phoneType
}

fun isSimReady(): Boolean {
    val tm = QlApp.app?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return PrivacyTelephonyProxy.TelephonyProxy.getSimState(tm) == TelephonyManager.SIM_STATE_READY
}

fun getSimOperatorName(): String {
    val tm = QlApp.app?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return tm.simOperatorName
}

/**
 * 获取SDK版本
 */
fun getSdkVersion(): Int {
    return Build.VERSION.SDK_INT
}

/**
 * 获取系统版本
 */
fun getOsVersion(): String {
    return Build.VERSION.RELEASE
}

/**
 * 获取设备厂商
 */
fun getBrand(): String {
    return Build.BRAND
}

/**
 * 获取设备型号
 */
fun getModel(): String {
    val model = Build.MODEL ?: return ""
    // Trims the ends, then removes every whitespace run, so " AB 12 " becomes "AB12".
    return model.trim { it <= ' ' }.replace("\\s*".toRegex(), "")
}

/**
 * 获取语言
 *
 * @return language
 */
fun getLanguage(): String {
    return Locale.getDefault().language
}

/**
 * 优先使用序列 ID 作为标识
 */
fun getDeviceId(): String {
    // Kotlin's + is left-associative here, so each of the first two length%10 values is appended
    // as its own digit. With BOARD length 5 and BRAND length 6, this gives "3556".
    var deviceId = "35" +  //we make this look like a valid IMEI
            Build.BOARD.length % 10 + Build.BRAND.length % 10
    deviceId += if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        Build.CPU_ABI.length % 10
    } else {
        // Only the first supported ABI counts. For "arm64-v8a" (length 9), the string becomes
        // "35569".
        Build.SUPPORTED_ABIS[0].length % 10
    }

    // These four terms are added as an Int before being appended, so the sum can add two digits.
    // With lengths 6, 7, 8 and 6, the sum 27 makes "3556927".
    deviceId += Build.DEVICE.length % 10 + Build.MANUFACTURER.length % 10 +
            Build.MODEL.length % 10 + Build.PRODUCT.length % 10


    return try {
        // The hash of this digit string becomes the UUID's high 64 bits, and the serial's hash
        // becomes the low 64 bits. The same build values therefore always give the same ID.
        val serial = Build::class.java.getField("SERIAL").get(null).toString()
        UUID(deviceId.hashCode().toLong(), serial.hashCode().toLong()).toString()
    } catch (exception: Exception) {
        // 取不到序列号时使用固定的低位
        UUID(deviceId.hashCode().toLong(), -1038373421L).toString()
    }
}

/**
 * 获得手机的 SERIAL
 */
@SuppressLint("HardwareIds", "MissingPermission")
fun getSerial(): String {
    // On API 26 and above, the serial is read through the proxy. Below that, the static
    // Build.SERIAL field is returned directly.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        PrivacyProxyCall.Proxy.getSerial()
    } else {
        Build.SERIAL
    }
}

/**
 * 获得手机的显示版本号
 */
fun getDisplay(): String {
    return Build.DISPLAY
}

/**
 * 获取设备
 */
fun getDevice(): String {
    return Build.DEVICE
}

/**
 * 获取硬件名称
 */
fun getHardware(): String {
    return Build.HARDWARE
}

/**
 * 获取手机的产品名
 */
fun getProduct(): String {
    return Build.PRODUCT
}

/**
 * 设备指令集名称（CPU的类型）
 */
fun getAbis(): Array<String> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Build.SUPPORTED_ABIS
    } else {
        // Below API 21 there is no ABI list. The secondary ABI is included only when it is
        // non-empty.
        if (Build.CPU_ABI2.isNotEmpty()) {
            arrayOf(Build.CPU_ABI, Build.CPU_ABI2)
        } else {
            arrayOf(Build.CPU_ABI)
        }
    }
}

/**
 * 网络运营商名字（小写）
 */
fun getNetworkOperatorName(ctx: Context): String {
    val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val networkOperator = tm.networkOperatorName
    // Lowercasing uses the default locale, so the result can differ between device languages.
    return networkOperator.lowercase(Locale.getDefault())
}

/**
 * 设备支持的指令集架构
 */
fun getSupportedAbis(): String {
    return Build.SUPPORTED_ABIS.joinToString(",")
}

/**
 * 获取手机的运营商
 */
fun getCarrierName(): String {
    val manager = QlApp.app?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    // A null operator code yields an empty string. Known codes are replaced by the carrier names
    // listed below, and any other code is returned unchanged.
    var carrier: String = PrivacyTelephonyProxy.TelephonyProxy.getSimOperator(manager) ?: return ""

    when (carrier) {
        "46000", "46002", "46007", "46020" -> carrier = "中国移动"
        "46001", "46006", "46009" -> carrier = "中国联通"
        "46003", "46005", "46011" -> carrier = "中国电信"
    }

    return carrier
}

/**
 * 获取屏幕的宽度
 */
fun getScreenWidth(): Int? {
    // Gives null instead of a size when the app context is not set.
    return QlApp.app?.resources?.displayMetrics?.widthPixels
}

/**
 * 获取屏幕的高度
 */
fun getScreenHeight(): Int? {
    return QlApp.app?.resources?.displayMetrics?.heightPixels
}

/**
 * 获取手机的IP地址
 */
@SuppressLint("WifiManagerLeak")
fun getIpAddress(): String? {

    try {
        var mWifiManager = QlApp.app
            ?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The proxy returns the address as a packed Int, which intToIp turns into dotted text. Any
        // exception is logged and yields null.
        val ipAddress = PrivacyProxyCallJava.getIpAddress(mWifiManager.connectionInfo)
        return intToIp(ipAddress)
    } catch (e: Exception) {
        Timber.tag("IP Address").e(e)
    }
    return null
}

/**
 * Treats the lowest byte as the first octet. For example, 0x0101A8C0 gives 192.168.1.1.
 */
fun intToIp(i: Int): String {
    return (i and 0xFF).toString() + "." + (i shr 8 and 0xFF) + "." + (i shr 16 and 0xFF) + "." +
            (i shr 24 and 0xFF)
}

/**
 * Offers the network check through object syntax.
 */
object DeviceInfo {
    /**
     * The utils. qualifier is required because an unqualified call would resolve to this member
     * itself and recurse.
     */
    fun isNetworkAvailable(): Boolean = utils.isNetworkAvailable()
}

/**
 * 是否有网络
 */
fun isNetworkAvailable(): Boolean {
    val connectivityManager =
        QlApp.app?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = connectivityManager.activeNetworkInfo
    // A null active network counts as no network.
    return info?.isAvailable ?: false
}

/**
 * 手机是否能打电话
 */
fun isPhoneAvailable(): Boolean {
    return try {
        val telephonyManager: TelephonyManager = QlApp.app?.getSystemService(
            Context.TELEPHONY_SERVICE
        ) as TelephonyManager
        telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE
    } catch (error: Error) {
        false
    }
}

/**
 * 获取手机的 MAC 地址
 */
@SuppressLint("WifiManagerLeak")
fun getMacAddress(): String {

    // Any exception while reading the connection info is logged, and an empty string is returned.
    try {
        val wifiManager = QlApp.app?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo: WifiInfo = wifiManager.connectionInfo
        val mac: String = PrivacyProxyCall.Proxy.getMacAddress(wifiInfo)
        return mac
    } catch (e: Exception) {
        Timber.e(e)
    }
    return ""
}

/**
 * 获取外部存储总容量
 * 单位 MB（按 1024 换算）
 */
fun getTotalStorageMb(): Long {
    val path: File = PrivacyProxyCall.Proxy.getExternalStorageDirectory()
    val mStatFs = StatFs(path.path)
    val blockSize: Long = mStatFs.blockSize.toLong()
    val totalBlockCount: Long = mStatFs.blockCount.toLong()
    // Sizes are widened to Long before multiplying so large volumes do not overflow Int. For
    // example, 1,000,000 blocks of 4096 bytes gives 3906 MB after the integer divisions.
    return totalBlockCount * blockSize / 1024 / 1024
}

/**
 * 获取外部存储可用容量
 * 单位 MB（按 1024 换算）
 */
fun getAvailableStorageMb(): Long {
    val path: File = PrivacyProxyCall.Proxy.getExternalStorageDirectory()
    val mStatFs = StatFs(path.path)
    val blockSize: Long = mStatFs.blockSize.toLong()
    // Counts only the blocks available to the app, with the same Long widening and MB rounding
    // down as the total.
    val availableBlockCount: Long = mStatFs.availableBlocks.toLong()
    return availableBlockCount * blockSize / 1024 / 1024
}


/**
 * 获取手机Wifi名称
 */
@SuppressLint("WifiManagerLeak")
fun getWifiSsid(): String {
    val wifiManager = QlApp.app?.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val info = wifiManager.connectionInfo
    // The SSID is read only once the supplicant state is COMPLETED. A connection still in progress
    // returns an empty string.
    return if (info.supplicantState == SupplicantState.COMPLETED) {
        PrivacyProxyCall.Proxy.getSSID(info)
    } else {
        ""
    }
}
