package data

import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable

/**
 * An installed app as listed by AppUtils.getAppInfoList: its package info, icon and APK size in
 * bytes.
 */
class AppInfoEntity(val packageInfo: PackageInfo, val icon: Drawable, val size: Long)
