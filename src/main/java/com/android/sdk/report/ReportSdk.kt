package com.android.sdk.report

import android.content.Context
import app.runtime.util.Logger
import com.android.sdk.mod.component.KLBaseApplication
import com.agile.frame.network.NetworkApi
import configs.Constants
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import sdk.facade.SdkManager
import java.util.concurrent.Executors

/**
 * The report pipeline of the app and the SDK. A report is an event code (en), a sub code (sub_en) and
 * its parameters. Until start() (the SDK start after the privacy agreement) reports are only held;
 * afterwards each goes to the report server on the report thread, the held ones first. A failed send is
 * logged and dropped.
 */
object ReportSdk {
    /**
     * Guarded by synchronized(this). start() empties it into one send.
     */
    private val held = ArrayList<JSONObject>()

    /**
     * isStarted compares this by identity with the current application context. A different
     * application object reads as not started, and reports are held again until start() runs.
     */
    @Volatile
    private var startedFor: Context? = null

    /** Started for this application (one per process). */
    val isStarted: Boolean
        get() = startedFor != null && startedFor === KLBaseApplication.getAppContext()

    /**
     * One daemon thread: sends run one at a time, and the thread never keeps the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "report-sdk").apply { isDaemon = true } }

    /** Realtime report. */
    fun report(en: String, subEn: String, params: List<String>) {
        submit(record(en, subEn, params, true))
    }

    /** Report that the server may batch. */
    fun upload(en: String, subEn: String, params: List<String>) {
        submit(record(en, subEn, params, false))
    }

    fun start() {
        val pending: List<JSONObject>
        // The swap happens under the same lock as submit(). A racing report either lands in held
        // before the copy or sees isStarted and is sent directly, so none is lost or sent twice.
        synchronized(this) {
            startedFor = KLBaseApplication.getAppContext()
            pending = ArrayList(held)
            held.clear()
        }
        // All held records go in one request.
        if (pending.isNotEmpty()) executor.execute { sendNow(pending) }
    }

    fun record(en: String, subEn: String, params: List<String>, realTime: Boolean): JSONObject =
        JSONObject()
            .put("en", en)
            .put("sub_en", subEn)
            .put("params", JSONArray(params))
            .put("rt", if (realTime) 1 else 0)
            .put("ts", System.currentTimeMillis())

    private fun submit(record: JSONObject) {
        synchronized(this) {
            if (!isStarted) {
                held.add(record)
                return
            }
        }
        // Sent outside the lock, so a slow send never blocks reporting threads.
        executor.execute { sendNow(listOf(record)) }
    }

    /** Sends the records on the calling thread; false when the send failed. */
    fun sendNow(records: List<JSONObject>): Boolean {
        return try {
            val body = JSONObject()
                .put("udi", Constants.udi)
                .put("qid", Constants.qid)
                .put("ver", Constants.appVersion)
                .put("list", JSONArray(records))
            val response = NetworkApi.instance
                .getService(ReportApi::class.java, SdkManager.urlConfig.domain ?: "")
                .report(SdkManager.urlConfig.reportUrl.trimStart('/'), body)
                .execute()
            if (!response.isSuccessful) Logger.logError("report failed: HTTP ${response.code()}")
            response.isSuccessful
        } catch (t: Throwable) {
            Logger.logError(t)
            false
        }
    }

    interface ReportApi {
        /**
         * encoded = true keeps slashes in the path unescaped.
         */
        @POST("{path}")
        fun report(@Path(value = "path", encoded = true) path: String, @Body body: JSONObject): Call<String>
    }
}
