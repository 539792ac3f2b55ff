/*
 * Turns each SDK event into one ReportSdk.report call made of a category, an event name and a list
 * of string values; numbers are sent as decimal text. The two agreement-click counts stay in the
 * object between calls, and only sendReport sends them, so the setters must run before it.
 */
package reporting

import com.android.sdk.report.ReportSdk

/**
 * The SDK's own reports: attribution, activity and launch timing, channel write-back and the privacy
 * dialog (shown, and which agreement links were opened).
 */
object ReportSender {
    /**
     * Returns the object itself, so instance-style callers reach the same singleton.
     */
    val instance get() = this

    private var userAgreementClick = 0
    private var privacyPolicyClick = 0

    fun reportConversion(json: String) {
        ReportSdk.report("af", "conversion", listOf(json))
    }

    fun reportActivityStart(activityName: String) {
        ReportSdk.report("activity", "start", listOf(activityName))
    }

    fun reportActivityDuration(activityName: String, duration: Long) {
        ReportSdk.report("activity", "duration", listOf(activityName, duration.toString()))
    }

    fun reportColdLaunch(duration: Long) {
        ReportSdk.report("launch", "cold", listOf(duration.toString()))
    }

    fun reportWarmLaunch(duration: Long) {
        ReportSdk.report("launch", "warm", listOf(duration.toString()))
    }

    fun reportChannel(channelKey: String, channelValue: String) {
        ReportSdk.report("channel", channelKey, listOf(channelValue))
    }

    fun setUserAgreementClick(click: Int) {
        userAgreementClick = click
    }

    fun setPrivacyPolicyClick(click: Int) {
        privacyPolicyClick = click
    }

    /**
     * Sends the most recently set counts, user agreement first; if no setter ran, both go as "0".
     */
    fun sendReport() {
        ReportSdk.report("policy", "click", listOf(userAgreementClick.toString(), privacyPolicyClick.toString()))
    }

    fun policyShow() {
        ReportSdk.report("policy", "show", emptyList())
    }
}
