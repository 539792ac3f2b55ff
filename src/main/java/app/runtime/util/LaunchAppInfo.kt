/*
 * Resolves app-level launch facts: it sends the user to the home screen, finds and caches this
 * package's launcher activity, and reads the version name. Each step is guarded so that a failure
 * yields a fallback value instead of throwing.
 */
package app.runtime.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.yl.lib.privacy_proxy.PrivacyProxyCall

object LaunchAppInfo {
    private var launchActivityName: String = ""

    /**
     * Returns 1 when the home intent was started and 0 if startActivity or anything before it
     * threw.
     */
    fun goToHome(context: Context): Int {
        return try {
            val intent = Intent("android.intent.action.MAIN")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory("android.intent.category.HOME")
            intent.addCategory("android.intent.category.DEFAULT")
            context.startActivity(intent)
            1
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * Once set, the cached name is returned; a miss is not cached, so the query repeats on each
     * call.
     */
    fun findLaunchActivity(context: Context): String {
        if (!TextUtils.isEmpty(launchActivityName)) {
            return launchActivityName
        }
        try {
            val action = Intent("android.intent.action.MAIN")
            action.setPackage(context.packageName)
            action.addCategory("android.intent.category.LAUNCHER")
            val queryIntentActivities = PrivacyProxyCall.Proxy.queryIntentActivities(context.packageManager, action, 0)
            // Only a single launcher match is accepted; zero or several matches fall through to an
            // empty string.
            if (queryIntentActivities != null && queryIntentActivities.size == 1) {
                val activityInfo = queryIntentActivities[0].activityInfo
                Logger.logInfo("LaunchActivity Name：" + activityInfo.name)
                setLaunchActivityName(activityInfo.name)
                return activityInfo.name
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return ""
    }

    private fun setLaunchActivityName(launchActivity: String) {
        launchActivityName = launchActivity
    }

    fun getVersionName(context: Context?): String {
        var packageInfo: PackageInfo? = null
        val packageManager = context?.packageManager
        if (packageManager != null) {
            packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(packageManager, context?.packageName, 0)
        }
        // A null context, missing package info or null versionName all give an empty string.
        return if (packageInfo != null) (if (packageInfo.versionName != null) packageInfo.versionName else "") else ""
    }
}
