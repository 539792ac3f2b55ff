package configs

import android.content.Context
import android.os.Environment
import com.lib.common.Kue
import selviria.device.DeviceIdentifier
import selviria.device.TokenStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * App-wide settings and the signed-in user's state. The settings live in one object, reached as
 * Constants.AppSettings, Constants.appSettings and Constants.settings.
 */
object Constants {

    /** true: the phone page logs in with phone + code; false: it binds a phone to the account. */
    const val USE_OLD_VERSION = true

    /** Salt of RequestSigner's signature; the backend checks no signature, so it is empty. */
    object signSalt {
        const val salt = ""
    }

    /**
     * Both return the same object as AppSettings, so a change through one is seen through all.
     */
    val appSettings get() = AppSettings
    val settings get() = AppSettings

    object AppSettings {
        /**
         * The store is looked up from Kue.context on each access, so Kue.context must be set
         * before any setting is read.
         */
        private val sp get() = kuePreferences(Kue.context)

        /** Bare token (no "Bearer "); stored in TokenStore with the prefix, as its getToken promises. */
        var token: String
            get() = TokenStore.getBareToken()
            set(value) = TokenStore.setToken("Bearer $value")

        /** TokenExpTime is kept in epoch milliseconds. */
        val isTokenExpired: Boolean get() = TokenStore.getExpireTime() in 1..System.currentTimeMillis()

        /** Device id sent to the server as udi: DeviceIdStore's uuid, made on first use. */
        val udi: String
            get() {
                // The key is read again after initUuid(), so a uuid written there is returned on
                // the first call; if none was written, the result is an empty string.
                if (sp.getString("uuid", "").isNullOrEmpty()) DeviceIdStore.initUuid()
                return sp.getString("uuid", "") ?: ""
            }
        /**
         * Any exception from DeviceIdentifier gives an empty channel id instead of propagating.
         */
        val qid: String get() = runCatching { DeviceIdentifier.getChannelId() }.getOrNull() ?: ""
        val uid: Int get() = userId
        val versionName: String
            get() = runCatching {
                // Flag 0 asks for no extra package data; a lookup failure or a null versionName
                // gives an empty string.
                Kue.context.packageManager.getPackageInfo(Kue.context.packageName, 0).versionName
            }.getOrNull() ?: ""
        val version: String get() = versionName
        val clipLabel: String get() = Kue.context.applicationInfo.loadLabel(Kue.context.packageManager).toString()

        /**
         * The default is true: ads are on until something writes false.
         */
        var isAdOpen: Boolean
            get() = sp.getBoolean("is_ad_open", true)
            set(value) = sp.edit().putBoolean("is_ad_open", value).apply()
        /**
         * This value is held in memory only, so it is false again after each process start.
         */
        var isDynamicReview = false
        /**
         * Ads are on only while the stored switch is on and no review is in progress; isAdBlocked
         * and isAdAllowed each test one of these halves.
         */
        val isAdEnabled: Boolean get() = isAdOpen && !isDynamicReview
        val isAdBlocked: Boolean get() = !isAdOpen
        val isAdAllowed: Boolean get() = !isDynamicReview
        var adShowTimes = 0

        /** Written by PermissionDialog when the user agrees. */
        val isAgreed: Boolean get() = sp.getBoolean("isShowedUserAgreement", false)
        /** Cleared by MainFragment once the main screen has been shown. */
        val isFirstLaunch: Boolean get() = sp.getBoolean(PrefKeys.isFirstInit, true)
        /**
         * The value is -1 when it was never written.
         */
        var launchType: Int
            get() = sp.getInt("launch_type", -1)
            set(value) = sp.edit().putInt("launch_type", value).apply()

        /** Called once per cold launch, so it also counts the launches reported as alive count. */
        fun setLaunchDelay(delay: Int) {
            // One edit writes both keys, so the delay and the raised count are applied together;
            // the first call stores alive_count 1.
            sp.edit().putInt("launch_delay", delay).putInt("alive_count", getAliveCount() + 1).apply()
        }

        fun getAliveCount(): Int = sp.getInt("alive_count", 0)
        fun getDeviceId(): String = udi
        fun isReported(): Boolean = sp.getBoolean("alive_reported", false)
        fun setReported(reported: Boolean) = sp.edit().putBoolean("alive_reported", reported).apply()
        /**
         * This value is held in memory only and is false after a restart.
         */
        var online = false
        fun isOnline(): Boolean = online

        /**
         * The value is null until setJunkSize writes one.
         */
        fun getJunkSize(): String? = sp.getString("junk_size", null)
        fun setJunkSize(size: String?) = sp.edit().putString("junk_size", size).apply()

        /**
         * These account fields are held in memory only and are empty again after a restart.
         */
        var openId: String = ""
        var accessToken: String = ""
        var phone: String = ""
        var wxOpenId: String = ""
        /** Id of the last tourist account of this device. */
        var touristId: Int = 0
    }

    // ---- the signed-in user (MineService.saveUserInfo) ----
    private var userId = 0
    private var userName = ""
    private var headImg = ""
    private var bingPhone = ""
    private var bingWx = ""
    private var inviteCode = ""
    /**
     * This starts true, so until setNonMember(false) the session counts as a tourist.
     */
    private var nonMember = true

    fun setUserId(id: Int) { userId = id }
    fun setUserName(name: String) { userName = name }
    fun setHeadImg(img: String) { headImg = img }
    fun setBingPhone(phone: String) { bingPhone = phone }
    fun getBingPhone(): String = bingPhone
    fun setBingWx(wx: String) { bingWx = wx }
    fun setInviteCode(code: String) { inviteCode = code }
    fun setNonMember(isNonMember: Boolean) {
        nonMember = isNonMember
        // setUserId must run before this call, or touristId gets the previous user id, or 0 on a
        // fresh start.
        if (isNonMember) AppSettings.touristId = userId
    }

    /** true while the session is a tourist one (the callers then offer the login page). */
    fun isTourist(): Boolean = nonMember
    /** true for a real (phone/WeChat) account. */
    fun isLogin(): Boolean = !nonMember
    /**
     * This always returns 1; userSex goes through it.
     */
    fun gender(): Int = 1
    fun userSex(): Int = gender()

    /**
     * This always returns true.
     */
    fun isAgreementRequired(): Boolean = true
    fun isPrivacyAccepted(): Boolean = AppSettings.isAgreed
    fun clipLabel(): String = AppSettings.clipLabel
    fun isReview(): Boolean = AppSettings.isDynamicReview
    fun isRestrictedMode(): Boolean = isReview()
    fun isAdEnabled(): Boolean = AppSettings.isAdEnabled
    /** The back-dialog time point is kept per day. */
    fun backPressKeySuffix(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    val udi: String get() = AppSettings.udi
    val qid: String get() = AppSettings.qid
    val appVersion: String get() = AppSettings.versionName

    /** Set while a function page is open (HomeReceiver reports it on Home). */
    var functionType: Int = -1
    var scene: String = ""

    // ---- main-screen config (MainRepository) ----
    val isOnlineNavTabs = false
    /**
     * The raw string needs no escaping of its quotes. It holds two tabs, ids 1 and 2.
     */
    val navTabsJson: String = """{"data":[
        {"id":1,"name":"首页","path":"/moudle_king/king_index","sort":1,"status":1,"selected":1},
        {"id":2,"name":"我的","path":"/module_mine/index","sort":2,"status":1,"selected":0}]}"""
    /** Splash delay (ms) and junk-size text from common/default/app_config. */
    var kaipingDelay: Int = 0
    var laji: String = ""

    @JvmField
    val PATH_CONFIG = PathConfig

    /**
     * Folders scanned for chat-app caches. "ssssss" stands for the account folders next to it:
     * numeric ones for QQ, 32-character hashes for WeChat.
     */
    object PathConfig {
        /**
         * The root is read on each call, so it follows the current external storage directory.
         */
        private val root: String get() = Environment.getExternalStorageDirectory().absolutePath

        /**
         * The ssssss entries are not folder names to open as they stand.
         */
        fun getQQPaths(): List<String> = listOf(
            "$root/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/ssssss",
            "$root/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/chatpic",
            "$root/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
            "$root/tencent/MobileQQ/ssssss"
        )

        fun getWeChatPaths(): List<String> = listOf(
            "$root/Android/data/com.tencent.mm/MicroMsg/ssssss",
            "$root/Android/data/com.tencent.mm/MicroMsg/Download",
            "$root/tencent/MicroMsg/ssssss"
        )
    }
}
