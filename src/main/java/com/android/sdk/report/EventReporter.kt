package com.android.sdk.report

/**
 * Event report of a settings action: category and action as the codes, the labels as parameters.
 */
object EventReporter {
    fun reportEvent(eventCategory: String, eventAction: String, eventLabel: List<String>) {
        // Sent as a realtime report, so it is held until ReportSdk starts.
        ReportSdk.report(eventCategory, eventAction, eventLabel)
    }
}
