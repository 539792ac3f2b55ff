package com.android.sdk.mod.manager

import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.report.ReportSdk
import repository.DataReportWorker

/**
 * The collected-events report job: while enabled (and once reporting has started), collected events are
 * sent by a DataReportWorker run through WorkManager. Disabling cancels a pending run.
 */
object CCJob {
    private const val WORK_NAME = "data_report"

    /**
     * Starts as true, so schedule() works before setEnabled is ever called.
     */
    @Volatile
    private var on = true

    fun setEnabled(enabled: Boolean) {
        on = enabled
        // Disabling cancels a queued or running job; enabling schedules one at once.
        if (enabled) schedule() else workManager().cancelUniqueWork(WORK_NAME)
    }

    fun schedule() {
        // Nothing is queued while disabled or before ReportSdk has started.
        if (!on || !ReportSdk.isStarted) return
        // APPEND_OR_REPLACE: a new run waits behind a pending one; a failed or cancelled chain is
        // replaced instead of blocking new runs.
        workManager().enqueueUniqueWork(
            WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, OneTimeWorkRequest.from(DataReportWorker::class.java)
        )
    }

    private fun workManager(): WorkManager {
        val context = KLBaseApplication.getAppContext()
        // The app declares no WorkManager initializer, so the first use sets it up with the defaults.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, Configuration.Builder().build())
        }
        return WorkManager.getInstance(context)
    }
}
