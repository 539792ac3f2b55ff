package app.sdk.core.internal.impl.monitor

import android.os.Process
import android.os.SystemClock
import com.android.sdk.report.ReportSdk

/**
 * Time from the process start until the start flow is done (the channel written back): flush() reports
 * it once per process.
 */
object LaunchTimer {
    @Volatile
    private var reported = false

    fun flush() {
        // Once reported, it stays reported for the life of the process.
        if (reported) return
        reported = true
        // Milliseconds since the process started, e.g. 1200 when flush runs 1.2 s after the start.
        val elapsed = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        ReportSdk.report("launch", "ready", listOf(elapsed.toString()))
    }
}
