package helpers

import com.android.sdk.mod.manager.CCJob
import com.android.sdk.report.ReportSdk
import org.json.JSONObject

/**
 * User-action events. Each event (its name and parameters) is collected; the report job
 * (repository.DataReportWorker, scheduled by CCJob) sends what was collected.
 */
object EventTracker {
    val instance get() = this

    private val collected = ArrayList<JSONObject>()

    fun track(event: String, params: List<String>) {
        synchronized(collected) {
            // The second parameter, or "" when there are fewer than two, goes to record along with
            // the full list.
            collected.add(ReportSdk.record(event, params.getOrElse(1) { "" }, params, false))
        }
        CCJob.schedule()
    }

    fun logEvent(event: String, params: List<String>) = track(event, params)

    fun trackEvent(event: String, params: List<String>) = track(event, params)

    /** Sends the collected events on the calling thread; those that fail to send are kept for the next run. */
    fun report() {
        // Before ReportSdk starts, nothing is sent and the events stay collected.
        if (!ReportSdk.isStarted) return
        // The list is copied and cleared under the lock, so events tracked while sending wait for
        // the next run.
        val batch = synchronized(collected) { ArrayList(collected).also { collected.clear() } }
        if (batch.isNotEmpty() && !ReportSdk.sendNow(batch)) {
            // Failed events go back at the front, ahead of any tracked meanwhile.
            synchronized(collected) { collected.addAll(0, batch) }
        }
    }
}
