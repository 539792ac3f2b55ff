/*
 * Defines compile-time string constants used as key names. Because they are const val, each use is
 * inlined into the caller at compile time, so an edited string takes effect only after callers
 * recompile. Only the string value reaches callers: renaming a constant keeps its key, while
 * editing its string makes callers address a different key. Every value here is distinct, so check
 * new values against the whole list before adding them. Casing is mixed on purpose and must be
 * copied exactly.
 */
package configs

/**
 * 键名常量。
 */
object PrefKeys {

    /**
     * Six upper-case keys that share the _CID suffix.
     */
    const val jgCid                   = "JG_CID"
    const val getuiCid                = "GETUI_CID"
    const val oppoCid                 = "OPPO_CID"
    const val vivoCid                 = "VIVO_CID"
    const val huaweiCid               = "HUAWEI_CID"
    const val xmCid                   = "XM_CID"
    const val notificationUrl         = "notification_url"
    const val pushOpen                = "push_open"
    const val ringOpen                = "ring_open"
    const val vibrateOpen             = "vibrate_open"
    const val firstWidgetTips         = "first_widget_tips"
    const val updateNotification      = "update_notification"
    const val stayApp                 = "stay_app"
    const val updateSuspendBallNull   = "update_suspend_ball_null"
    /**
     * Several time_ keys have a num_ partner with the same suffix, for example time_kill_virus and
     * num_kill_virus.
     */
    const val timePhoneAddSpeed       = "time_phone_add_speed"

    const val isFirstInit             = "is_first_init"
    const val timeKillVirus           = "time_kill_virus"
    const val updateWechatClean       = "update_wechat_clean"
    /**
     * The value is camel-case, unlike its snake-case neighbours, so match it exactly.
     */
    const val isHotStart              = "isHotStart"
    const val isOnlyShowDesktop       = "is_only_show_desktop"
    /**
     * The value has no separator: PUSHGO.
     */
    const val pushGo                  = "PUSHGO"
    const val timeSafePayEnvironment  = "time_safe_pay_environment"
    /**
     * The value joins gdt and install with no underscore, unlike the constant name.
     */
    const val updateGdtInstall        = "update_gdtinstall"
    const val timeScanWechat          = "time_scan_wechat"
    const val configReqTime           = "config_req_time"
    const val todayFirstVirusDate     = "today_first_virus_date"
    const val todayFirstClean         = "today_first_clean"
    const val timeSafeSoftCheck       = "time_safe_soft_check"
    const val numKillVirus            = "num_kill_virus"
    const val isOpenSuspendBall       = "is_open_suspend_ball"
    const val timeScanQq              = "time_scan_qq"
    const val needWriteback            = "need_writeback"
    /**
     * Distinct from report_newblacklist below; the _time suffix is part of the key.
     */
    const val reportNewblacklistTime  = "report_newblacklist_time"
    const val timeUninstallClean      = "time_uninstall_clean"
    const val numNetSpeed             = "num_net_speed"
    const val todayCleanAddupSize     = "today_clean_addup_size"
    const val timeSafeAccountCheck    = "time_safe_account_check"
    const val timeMainClean           = "time_main_clean"
    /**
     * NEWCOMER is a prefix of NEWCOMER_COMPLETE, but the two are separate keys.
     */
    const val newcomer                = "NEWCOMER"
    const val timeVideoClean          = "time_video_clean"
    const val timeWechatClean         = "time_wechat_clean"
    const val needRequestSsp          = "need_request_ssp"
    const val timeNetSpeed            = "time_net_speed"
    const val timeQqClean             = "time_qq_clean"
    /**
     * The value writes notcheckall as one word, although the constant name splits it.
     */
    const val updateGarbageNotCheckAllClean = "update_garbage_notcheckall_clean"
    const val whiteList               = "white_list"
    const val setWidget               = "set_widget"
    const val updateVideoClean        = "update_video_clean"
    const val wallpaperShowed         = "wallpaper_showed"
    const val timeSafeWifiSafe        = "time_safe_wifi_safe"
    const val timePictureClean        = "time_picture_clean"
    const val newcomerComplete        = "NEWCOMER_COMPLETE"
    const val timeSoftManager         = "time_soft_manager"
    const val numPhoneAddSpeed        = "num_phone_add_speed"
    const val timeSafeBatteryDoctor   = "time_safe_battery_doctor"
    const val uninstallPackageName    = "uninstall_package_name"
    const val slimDialogShow          = "slim_dialog_show"
    const val reportNewblacklist      = "report_newblacklist"
    const val numPictureClean         = "num_picture_clean"

    /**
     * The value is written as one upper-case word: ONCEADAY.
     */
    const val onceADay              = "ONCEADAY"
    const val activityApkFrom       = "ACTIVITY_APK_FROM"
    /**
     * Activity keys keep FROM in the SSP name key (ACTIVITY_APK_FROM_SSPNAME), while the download
     * one drops it (DOWNLOAD_APK_SSPNAME).
     */
    const val activityApkFromSspName = "ACTIVITY_APK_FROM_SSPNAME"
    const val activityApkCampaignId = "ACTIVITY_APK_CAMPAIGN_ID"
    const val activityApkWake       = "ACTIVITY_APK_WAKE"
    const val activityApkPackage    = "ACTIVITY_APK_PACKAGE"
    const val actListData           = "act_list_data"
    const val locationInfo           = "location_info"
    /**
     * The strategy-id keys follow the same split: ACTIVITY_APK_FROM_STRATEGYID versus
     * DOWNLOAD_APK_STRATEGYID.
     */
    const val activityApkFromStrategyId = "ACTIVITY_APK_FROM_STRATEGYID"
    const val downloadApkFrom            = "DOWNLOAD_APK_FROM"
    const val downloadApkSspName         = "DOWNLOAD_APK_SSPNAME"
    const val downloadApkCampaignId      = "DOWNLOAD_APK_CAMPAIGN_ID"
    const val downloadApkWake             = "DOWNLOAD_APK_WAKE"
    const val downloadApkPackage         = "DOWNLOAD_APK_PACKAGE"
    /**
     * Values use the lower-case prefix gdksdkdialog_ despite the camel-case names.
     */
    const val gdksdkDialogUvTime         = "gdksdkdialog_uv_time"
    const val gdksdkDialogUvDay          = "gdksdkdialog_uv_day"
    const val gdksdkDialogAddPool        = "gdksdkdialog_add_pool"
    const val downloadApkStrategyId      = "DOWNLOAD_APK_STRATEGYID"
}
