/*
 * WorkManager job that hands all reporting to EventTracker.report() and returns success whenever
 * that call returns.
 */
package repository

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import helpers.EventTracker

class DataReportWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {

        EventTracker.report()
        return Result.success()
    }
}
