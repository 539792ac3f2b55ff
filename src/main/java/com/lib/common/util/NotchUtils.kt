package com.lib.common.util

import android.os.Build
import com.lib.common.BaseActivity

object NotchUtils {
    /**
     * Height of the display cutout at the top of the activity in front, 0 when there is none.
     */
    fun notchHeight(): Int {
        // Display cutouts exist only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0
        }
        // Also 0 when no activity is in front or its decor view is not attached yet.
        val insets = BaseActivity.currentActivity?.window?.decorView?.rootWindowInsets ?: return 0
        return insets.displayCutout?.safeInsetTop ?: 0
    }
}
