/*
 * Checks the usage-stats app-op for this app's uid and package through AppOpsManager.
 */
package utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process

object UsageAccessUtils {
    /**
     * Whether the user granted this app usage access (the GET_USAGE_STATS app-op).
     */
    fun hasUsageAccess(context: Context): Boolean {
        // Below Lollipop the check is skipped and access is reported as absent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        // Only MODE_ALLOWED counts; MODE_DEFAULT, for example, returns false here.
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
