package app.sdk.core.internal.impl.prefs

import com.android.sdk.mod.utils.LauncherSP

/**
 * The app's own launch records: flush() writes the first-run time (kept once written).
 */
object AppPrefs {
    fun flush() {
        // Wall-clock milliseconds; once a value has been written, later calls change nothing.
        LauncherSP.saveFirstRunTime(System.currentTimeMillis())
    }
}
