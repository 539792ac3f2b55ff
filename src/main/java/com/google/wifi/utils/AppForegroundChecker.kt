/*
 * Decides whether the app is in the foreground. Up to KITKAT_WATCH it checks the package of the
 * top task, and above that it checks the running process list; both are queried through
 * PrivacyProxyCall.
 */
package com.google.wifi.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.yl.lib.privacy_proxy.PrivacyProxyCall

object AppForegroundChecker {
    @SuppressLint("NewApi")
    fun isAppForeground(context: Context): Boolean {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                @SuppressLint("WrongConstant") val am =
                    context.getSystemService("activity") as ActivityManager
                // Only one task is requested; an empty list makes list[0] throw, which the catch
                // turns into true.
                val list = PrivacyProxyCall.Proxy.getRunningTasks(am,1)
                // get the info from the currently running task
                val cn = list[0].topActivity
                val packageName = cn?.packageName
                return if (TextUtils.isEmpty(packageName)) {
                    false
                } else packageName == context.packageName
            } else {
                val am =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // A non-empty list returns from its first entry, which needs both a matching
                // process name and IMPORTANCE_FOREGROUND; an empty list falls through to the final
                // true.
                val appProcesses = PrivacyProxyCall.Proxy.getRunningAppProcesses(am) ?: return false
                // only the first reported process is checked
                for (appProcess in appProcesses) {
                    return appProcess.processName == context.packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }
            }
        } catch (e: Exception) {
            return true
        }
        return true
    }
}
