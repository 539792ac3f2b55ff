/*
 * Keeps launcher state as named keys in one CacheHelper table: first run time, dialog and click
 * flags, check and report timestamps, a stored blacklist string, a detection type and a saved day
 * string. The helper is created and its table opened on first use, so the application instance
 * from KLBaseApplication must already exist by then. Most members are plain get and set pairs. The
 * first run time is written at most once, and isNewDay compares the saved day with today.
 */
package com.android.sdk.mod.utils

import com.android.sdk.mod.component.KLBaseApplication
import com.cp.sdk.common.utils.CacheHelper

import java.text.SimpleDateFormat
import java.util.Date

object LauncherSP {
    private val cacheHelper by lazy {
        CacheHelper(KLBaseApplication.getInstance()).apply {
            // The table is opened, with the name from getTableName, on the first access to any
            // member that reads or writes.
            open(getTableName(), 1)
        }
    }

    const val tableNameKey = "TABLE_NAME_DYNC"

    /***第一次运行该app时间**/
    const val firstRunTimeKey = "FIRST_RUN_TIME"

    /***第一次运行该app时间别名*/
    const val firstRunTimeAliasKey = "FIRST_RUN_TIME"

    /**
     * 第一次运行该app时间
     */
    val firstRunTime: Long
        get() = cacheHelper.getLong(LauncherSP.firstRunTimeKey)

    /**
     * 第一次运行该app时间
     */
    var firstRunTimeAlias: Long
        get() = cacheHelper.getLong(LauncherSP.firstRunTimeAliasKey)
        set(value) {
            // Both keys are the same entry, so the value is written only while no first run time
            // is stored, as in saveFirstRunTime; the check below then finds it already set.
            if (firstRunTime == 0L) cacheHelper.putLong(LauncherSP.firstRunTimeAliasKey, value)
            // Passing 0 stores 0 and leaves the time unset, so a later call with a non-zero value
            // still writes.
            if (firstRunTime != 0L) {
                saveFirstRunTime(value)
            }
        }

    /**
     * 第一次运行该app时间
     */
    fun saveFirstRunTime(firstRunTime: Long) {
        // Zero counts as not yet stored, so the first non-zero value wins and later calls leave it
        // unchanged.
        if (cacheHelper.getLong(LauncherSP.firstRunTimeKey) == 0L) {
            cacheHelper.putLong(LauncherSP.firstRunTimeKey, firstRunTime)
        }
    }

    // 是否同意了协议弹框-false未同意，true已同意
    private const val isAgreementUserDialogKey = "IS_AGREEMNT_USER_DIALOG"

    fun isAgreementUserDialog() : Boolean {
        return cacheHelper.getBoolean(isAgreementUserDialogKey, false)
    }
    /**
     * This only sets the flag to true; nothing here clears it.
     */
    fun setAgreementUserDialogShowed() {
        cacheHelper.putBoolean(isAgreementUserDialogKey, true)
    }

    // 是否已经显示了用户弹框
    private const val isShowedUserDialogKey = "IS_SHOWED_USER_DIALOG"

    /**
     * Defaults to false when the key has never been written.
     */
    fun isUserDialogShowed() : Boolean {
        return cacheHelper.getBoolean(isShowedUserDialogKey, false)
    }


    private fun getTableName(): String {
        return tableNameKey
    }

    private const val checkBatteryTimeKey = "CHECKBATTERY_TIME"

    fun getCheckBatteryTime(): Long {
        return cacheHelper.getLong(checkBatteryTimeKey)
    }

    /**
     * 检测电量耗电的时间
     */
    fun setCheckBatteryTime(checkBatteryTime: Long) {
        cacheHelper.putLong(checkBatteryTimeKey, checkBatteryTime)
    }

    private const val checkPermissionTimeKey = "CHECKPERMISSION_TIME"

    fun getCheckPermissionTime(): Long {
        return cacheHelper.getLong(checkPermissionTimeKey)
    }

    fun setCheckPermissionTime(checkPermissionTime: Long) {
        cacheHelper.putLong(checkPermissionTimeKey, checkPermissionTime)
    }


    private const val packageStatusKey = "PACKAGE_STATUS"

    fun getPackageStatus(): Int {
        // Returns 0 when no status has been stored.
        return cacheHelper.getInt(packageStatusKey, 0)
    }

    fun setPackageStatus(packageStatus: Int) {
        cacheHelper.putInt(packageStatusKey, packageStatus)
    }


    private const val lastReportInstallListTimeKey = "LAST_REPORT_INSTALL_LIST_TIME"

    val lastReportInstallListTime: Long
        get() = cacheHelper.getLong(lastReportInstallListTimeKey, 0)

    fun setLastReportInstallListTime(currentTimeMillis: Long) {
        cacheHelper.putLong(lastReportInstallListTimeKey, currentTimeMillis)
    }

    private const val reportBlackListKey = "REPORT_BLACK_LIST"

    fun getReportBlackList(): String {
        // Falls back to an empty string when the helper returns null.
        return cacheHelper.getString(reportBlackListKey) ?: ""
    }

    fun setReportBlackList(map: String) {
        cacheHelper.putString(reportBlackListKey, map)
    }

    private const val reportBlackListLastReqTimeKey = "REPORT_BLACK_LIST_LAST_REQ_TIME"

    fun getReportBlackListLastReqTime(): Long {
        return cacheHelper.getLong(reportBlackListLastReqTimeKey)
    }
    fun saveReportBlackListReqTime() {
        // Stamps the current wall-clock time, for comparison with getReportBlackListLastReqTime.
        cacheHelper.putLong(reportBlackListLastReqTimeKey, System.currentTimeMillis())
    }


    private const val lastRemainTimeKey = "LAST_REMAIN_TIME"

    fun saveLastRemainTime() {
        // Stores only the day, formatted with the device's default time zone and locale, so
        // several calls on one day keep the same value.
        cacheHelper.putString(lastRemainTimeKey, SimpleDateFormat("yyyy-MM-dd").format(Date()))
    }

    fun isNewDay(): Boolean {
        val date: String = cacheHelper.getString(lastRemainTimeKey, "")
        // This is true when nothing was saved, since the empty default never equals a formatted
        // day, or when the saved day differs from today's. A time zone change can therefore flip
        // the answer without a new day passing.
        return date != SimpleDateFormat("yyyy-MM-dd").format(Date())
    }


    private const val WALLPAPER_SHOWED_KEY = "WALLPAPER_SHOWED"
    fun setWallpaperShowed(isShowed: Boolean) {
        cacheHelper.putBoolean(WALLPAPER_SHOWED_KEY, isShowed)
    }
    /**
     * The wallpaper, click and absolute-black flags all default to false until set.
     */
    fun isWallpaperShowed(): Boolean {
        return cacheHelper.getBoolean(WALLPAPER_SHOWED_KEY, false)
    }


    private const val UA_CLICK_STATUS_KEY = "UA_CLICK_STATUS"
    fun setUaClickStatus(isClicked: Boolean) {
        cacheHelper.putBoolean(UA_CLICK_STATUS_KEY, isClicked)
    }
    fun getUaClickStatus(): Boolean {
        return cacheHelper.getBoolean(UA_CLICK_STATUS_KEY, false)
    }
    private const val PA_CLICK_STATUS_KEY = "PA_CLICK_STATUS"
    fun setPaClickStatus(isClicked: Boolean) {
        cacheHelper.putBoolean(PA_CLICK_STATUS_KEY, isClicked)
    }
    fun getPaClickStatus(): Boolean {
        return cacheHelper.getBoolean(PA_CLICK_STATUS_KEY, false)
    }

    /***
     * 是否绝对黑名单
     */
    private const val isAbsoluteBlackKey = "IS_ABSOLUTE_BLACK"
    fun isAbsoluteBlack(): Boolean {
        return cacheHelper.getBoolean(isAbsoluteBlackKey, false)
    }
    fun setAbsoluteBlack(isClicked: Boolean) {
        cacheHelper.putBoolean(isAbsoluteBlackKey, isClicked)
    }
    /**
     * 当前检测类型
     */
    private const val detectionTypeKey = "DETECTION_TYPE"
    fun setDetectionType(detectionType: Int) {
        cacheHelper.putInt(detectionTypeKey, detectionType)
    }
    fun getDetectionType(): Int {
        // Returns 0 when no detection type has been stored.
        return cacheHelper.getInt(detectionTypeKey, 0)
    }
}
