package app.startup

import android.text.Spanned
import android.text.style.ClickableSpan
import app.sdk.SdkTestSupport
import app.sdk.SdkTestSupport.waitUntil
import backend.BackendServer
import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.ui.view.DiscolorationTextView
import com.umeng.analytics.MobclickAgent
import configs.Constants
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The launcher's activity and launch reports, the foreground state and the Umeng page sessions. */
@RunWith(RobolectricTestRunner::class)
class ActivityTrackerTest {
    /**
     * Every controller a test builds, so tearDown can take down whatever the test left alive.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // The reset first lets an earlier test's registration and reports finish, so none of them
        // lands in this test's application.
        SdkTestSupport.resetProcessState()
        BackendServer.start()
    }

    @After
    fun tearDown() {
        // The test destroys its own activity at the end, so only controllers not yet destroyed are
        // paused, stopped and destroyed here.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Resetting again waits for this test's pending sends here rather than inside the next
        // test.
        SdkTestSupport.resetProcessState()
    }

    /**
     * Waits for a record of this device with event en and sub-event subEn, then decodes the params
     * JSON array of the latest one. For example, a params value of ["x","5"] gives listOf("x",
     * "5").
     */
    private fun params(en: String, subEn: String): List<String> {
        // A lambda, so each poll reads the server's records anew.
        val sent = { SdkTestSupport.reportRecords().filter { it["udi"] == Constants.udi && it["en"] == en && it["sub_en"] == subEn } }
        waitUntil("report $en/$subEn") { sent().isNotEmpty() }
        val array = JSONArray(sent().last()["params"])
        return (0 until array.length()).map { array.getString(it) }
    }

    @Test
    fun theLaunchersStartReturnFromTheAgreementPageAndStayAreReported() {
        val splash = SdkTestSupport.launch(controllers)
        val name = splash.javaClass.name
        assertTrue(EventCenter.isAppForeground)

        // before agreeing the user reads the user agreement from the refusal confirmation and comes back
        SdkTestSupport.click("不同意")
        // The refusal confirmation shows its text in a DiscolorationTextView; the cast fails if
        // the dialog has none.
        val content = SdkTestSupport.find(SdkTestSupport.shownDialog()!!.window!!.decorView) { it is DiscolorationTextView } as DiscolorationTextView
        val text = content.text as Spanned
        // single fails unless exactly one link span covers that title.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == "《用户协议》" }
            .onClick(content)
        // The 30 ms slept here is the floor that the cold launch and stay assertions below check
        // with >= 30.
        Thread.sleep(30)
        // Pausing and resuming plays the return from the agreement page.
        controllers.single().pause().resume()
        SdkTestSupport.click("同意")

        assertEquals(listOf(name), params("activity", "start"))
        assertTrue(params("launch", "cold").single().toLong() >= 30)

        // Stopping the only activity puts the app in the background, which should clear the
        // foreground flag and send the stay report.
        controllers.single().pause().stop()
        assertFalse(EventCenter.isAppForeground)
        val stay = params("activity", "duration")
        // The stay params hold the launcher's class name first and the elapsed time second.
        assertEquals(name, stay[0])
        assertTrue(stay[1].toLong() >= 30)
        assertTrue(MobclickAgent.calls.containsAll(listOf("resume" to name, "pause" to name)))
        controllers.single().destroy()
    }
}
