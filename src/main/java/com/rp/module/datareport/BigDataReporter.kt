/*
 * Forwards analytics events to ReportSdk by two routes: sendEvent and reportDayAlive call
 * ReportSdk.report, while trackEvent, uploadEvent and the category helpers call ReportSdk.upload.
 * Every route first passes the event code, sub-code and parameters to BigDataReportLogger.log.
 */
package com.rp.module.datareport

import com.android.sdk.report.ReportSdk
import kotlin.jvm.JvmStatic

object BigDataReporter {

    @JvmStatic
    fun trackEvent(en: String, subEn: String) {
        // Uploads with an empty parameter list.
        uploadEvent(en, subEn, emptyList())
    }

    fun sendEvent(en: String, subEn: String, params: List<String>) {
        BigDataReportLogger.log("en=$en, subEn=$subEn, params=$params")
        ReportSdk.report(en, subEn, params)
    }

    fun reportDayAlive(subEn: String, params: List<String>) {
        BigDataReportLogger.log("en=${BigDataReportKey.DAY_ALIVE_EN.value}, subEn=$subEn, params=$params")
        ReportSdk.report(BigDataReportKey.DAY_ALIVE_EN.value, subEn, params)
    }

    fun uploadEvent(en: String, subEn: String, params: List<String>) {
        BigDataReportLogger.log("en=$en, subEn=$subEn, params=$params")
        ReportSdk.upload(en, subEn, params)
    }


    //精品推荐
    fun reportJingpin(sub_en: String) = trackEvent(BigDataReportKey.JINGPIN_EN.value, sub_en)

    //王者
    fun reportKing(sub_en: String, param: String) =
        uploadEvent(BigDataReportKey.KING_EN.value, sub_en, listOfNotNull(param))

    //新人
    fun reportNewComer(sub_en: String, param: String) =
        uploadEvent(BigDataReportKey.NEW_COMER_EN.value, sub_en, listOfNotNull(param))
}
