package sdk.core.base.lib.platform.stat.utils

import com.android.sdk.report.ReportSdk

/**
 * Foreground statistics: each change of the app between foreground and background, with the two codes
 * the caller passes along (-1 when it has none).
 */
object StatReporter {
    @JvmStatic
    fun report(type: Int, foreground: Boolean, code: Int) {
        // The foreground flag picks the event name; the arguments go as type, then code.
        ReportSdk.report("stat", if (foreground) "foreground" else "background", listOf(type.toString(), code.toString()))
    }
}
