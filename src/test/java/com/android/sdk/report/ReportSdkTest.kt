/*
 * Runs the app through launch and agreement, then triggers each kind of report and waits until
 * BackendServer has received a record with the expected event, sub-event and params. WorkManager
 * is set up with a synchronous executor, so work enqueued by the SDK runs on the thread that
 * enqueues it. sent keeps only this device's udi. params waits for a match and decodes the latest
 * one. assertSent waits until any match has exactly the expected params, which lets stray reports
 * from an earlier test pass by.
 */
package com.android.sdk.report

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.sdk.SdkTestSupport
import app.sdk.SdkTestSupport.launchAndAgree
import app.sdk.SdkTestSupport.waitUntil
import backend.BackendServer
import com.rp.module.datareport.BigDataReporter
import configs.Constants
import helpers.EventTracker
import helpers.ReportUtils
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import repository.StatsRepository
import selviria.device.DeviceIdentifier
import selviria.device.model.DeviceModel

/** Reports after the agreement: built from their inputs, sent to the report server. */
@RunWith(RobolectricTestRunner::class)
class ReportSdkTest {
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * A getter, so each use returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SdkTestSupport.resetProcessState()
        BackendServer.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    @After
    fun tearDown() {
        // The server is started again before the reset waits on the pending sends, so those sends
        // have it to reach.
        BackendServer.start()
        // These tests never destroy their activities themselves, so every controller is taken down
        // here.
        controllers.forEach { it.pause().stop().destroy() }
        SdkTestSupport.resetProcessState()
    }

    private fun sent(en: String, subEn: String) = SdkTestSupport.reportRecords().filter {
        it["udi"] == Constants.udi && it["en"] == en && it["sub_en"] == subEn
    }

    private fun params(en: String, subEn: String): List<String> {
        waitUntil("report $en/$subEn") { sent(en, subEn).isNotEmpty() }
        return paramsOf(sent(en, subEn).last())
    }

    private fun paramsOf(record: Map<String, String>): List<String> {
        val array = JSONArray(record["params"])
        return (0 until array.length()).map { array.getString(it) }
    }

    /** The main page of an earlier test may still send its own "alive" and "on" reports. */
    private fun assertSent(expected: List<String>, en: String, subEn: String) =
        waitUntil("report $en/$subEn $expected") { sent(en, subEn).any { paramsOf(it) == expected } }

    @Test
    fun aliveOnlinePageAndEventReportsReachTheServer() {
        launchAndAgree(controllers)
        // Waits for the device registration, since the new-user report's params start with its
        // create time.
        waitUntil("device registered") { DeviceModel.getCreateTime(app) != null }

        ReportUtils.reportAlive(app)
        // The expected params are the create time and the alive count as a string.
        assertSent(listOf(DeviceModel.getCreateTime(app)!!, Constants.settings.getAliveCount().toString()), "nu", "nud")

        ReportUtils.setOnlineReportKey("p4", "7")
        ReportUtils.reportOnline()
        // The 7 set under p4 is expected as the fourth of the five params.
        assertSent(listOf("1", "", "0", "7", "0"), "alive", "o")

        BigDataReporter.reportDayAlive("o", listOf("1"))
        assertSent(listOf("1"), "on", "o")

        StatsRepository.startPage("kaiping_ad_page")
        StatsRepository.endPage("kaiping_ad_page")
        // A start and end of one page must produce a record with a single param.
        assertEquals(1, params("page", "kaiping_ad_page").size)

        // events are collected and sent by the report job (DataReportWorker)
        EventTracker.instance.track("user_action", listOf("null", "wd_money_click", "null", "null"))
        // The wait covers the report job's run as well as the send.
        assertSent(listOf("null", "wd_money_click", "null", "null"), "user_action", "wd_money_click")
        // The batch's qid field must equal the channel id that DeviceIdentifier reports.
        assertEquals(DeviceIdentifier.getChannelId(), sent("user_action", "wd_money_click").last()["qid"])
    }

    @Test
    fun aFailedSendDoesNotCrashAndTheEventGoesOutWithTheNextRun() {
        launchAndAgree(controllers)
        waitUntil("device registered") { DeviceModel.getCreateTime(app) != null }
        // From here the backend URL points to an address the send cannot reach, so sending the
        // next event fails.
        System.setProperty("backend.url", "http://127.0.0.1:1/")
        EventTracker.logEvent("user_action", listOf("null", "Login_phone_show", "null", "null"))

        // Once the server is started again, the next run's send gets through.
        BackendServer.start()
        EventTracker.trackEvent("user_action", listOf("null", "off_network_page_show", "null", "null"))
        params("user_action", "off_network_page_show")
        // The event whose send failed must arrive as well, carried by the run that the later event
        // triggers.
        params("user_action", "Login_phone_show")
    }
}
