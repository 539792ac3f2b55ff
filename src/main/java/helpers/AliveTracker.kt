package helpers

import com.android.sdk.report.ReportSdk
import configs.AliveType

/**
 * Alive reports: the app's starts (launch, revival), the new-user alive report and the online reports.
 */
object AliveTracker {
    private const val ALIVE_EN = "alive"

    fun track(type: AliveType) {
        // A constant named X reports the subtype "x", with its mark as the only parameter.
        ReportSdk.report(ALIVE_EN, type.name.lowercase(), listOf(type.mark.toString()))
    }

    fun trackAlive(en: String, subEn: String, vararg params: String?) {
        // Null parameters are sent as empty strings.
        ReportSdk.report(en, subEn, params.map { it ?: "" })
    }

    fun report(subEn: String, params: List<String>) {
        ReportSdk.report(ALIVE_EN, subEn, params)
    }
}
