package app.sdk.core.internal.impl.report

import com.android.sdk.mod.manager.CCJob
import com.android.sdk.report.ReportSdk
import helpers.EventTracker
import java.util.concurrent.Executors

/**
 * The collected user-action events: collect() hands them to the report job, flush() sends them now
 * (on the report thread).
 */
object ReportCollector {
    /**
     * A single daemon thread: reports run in order, off the caller's thread, and do not keep the
     * process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "report-collector").apply { isDaemon = true } }

    fun collect() {
        CCJob.schedule()
    }

    fun flush() {
        // Before ReportSdk has started, flush does nothing; the call is dropped, not queued.
        if (ReportSdk.isStarted) executor.execute { EventTracker.report() }
    }
}
