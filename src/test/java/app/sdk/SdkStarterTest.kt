/*
 * Checks that the SDK start waits for the privacy agreement and that it runs in full once the
 * agreement is given. Each test resets SdkTestSupport's once-per-process state before and after
 * it, and starts the local BackendServer, whose records are checked. reportsOfThisDevice keeps
 * only the report records whose udi equals Constants.udi. The first test inspects the state before
 * agreeing, then clicks the agree text. The second agrees through launchAndAgree, then follows
 * device registration, the channel, the push client id, and the conversion data.
 */
package app.sdk

import app.sdk.SdkTestSupport.launch
import app.sdk.SdkTestSupport.launchAndAgree
import app.sdk.SdkTestSupport.waitUntil
import backend.BackendServer
import com.android.sdk.mod.infomation.InformationCenter
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.google.firebase.messaging.FirebaseMessaging
import configs.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import selviria.device.DeviceIdentifier

/** The SDK start: nothing before the privacy agreement, everything after it. */
@RunWith(RobolectricTestRunner::class)
class SdkStarterTest {
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        SdkTestSupport.resetProcessState()
        BackendServer.start()
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        // Resetting again after the test means the next test does not inherit a started SDK.
        SdkTestSupport.resetProcessState()
    }

    private fun reportsOfThisDevice() = SdkTestSupport.reportRecords().filter { it["udi"] == Constants.udi }

    @Test
    fun beforeTheAgreementNothingStartsOrIsSentAndAfterItTheHeldReportsGoOut() {
        launch(controllers)
        // The sleep gives background threads time to send anything they would send, so the empty
        // report check that follows means something.
        Thread.sleep(500)
        SdkTestSupport.idle()

        assertFalse(InformationCenter.isPrivacyCompliant())
        assertFalse(AppsFlyerLib.getInstance().isStarted)
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled())
        assertEquals("", InformationCenter.getAppChannel())
        // Reads DeviceIdentifier's private static flag by reflection; it is still false before the
        // agreement.
        assertEquals(false, Class.forName("selviria.device.DeviceIdentifier").getDeclaredField("initialized")
            .apply { isAccessible = true }.get(null))
        assertTrue(reportsOfThisDevice().isEmpty())

        // the launch reports the splash made before the agreement go out once it is given
        SdkTestSupport.click("同意")
        // Polls until both held launch reports arrive at the server.
        waitUntil("held launch reports") {
            reportsOfThisDevice().any { it["en"] == "alive" && it["sub_en"] == "launch" } &&
                reportsOfThisDevice().any { it["en"] == "on" && it["sub_en"] == "l" }
        }
        // they carry the channel: the manifest's default, on a build without one
        assertEquals(setOf("qid1000"), reportsOfThisDevice().map { it["qid"] }.toSet())
    }

    @Test
    fun theAgreementStartsTheDeviceSdkAttributionFacebookAndPush() {
        launchAndAgree(controllers)

        val appsFlyer = AppsFlyerLib.getInstance()
        assertTrue(appsFlyer.isStarted)
        assertEquals("placeholder-af-dev-key", appsFlyer.devKey)
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled())

        // the device is registered at the server, which writes the channel back; then push starts and
        // the client id goes to the server
        waitUntil("device registered") { DeviceIdentifier.getUniqueDeviceId().isNotEmpty() }
        assertTrue(BackendServer.devices.any { it.udi == DeviceIdentifier.getUniqueDeviceId() })
        waitUntil("channel written back") { InformationCenter.getAppChannel() == "qid1000" }
        val clientId = FirebaseMessaging.getInstance().token.result
        // pushClientIds is keyed by channel, then by field name.
        waitUntil("client id uploaded") { BackendServer.pushClientIds["qid1000"]?.get("google_cid") == clientId }
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled)

        // conversion data from the attribution server is stored and reported
        appsFlyer.deliverConversionData(mapOf("media_source" to "store", "campaign" to "spring", "af_status" to "Non-organic"))
        assertEquals("Non-organic", com.android.sdk.mod.platform.abroad.af.AppsFlyerSp.getStatus())
        // The stored map renames the keys: media_source to af_msc, campaign to af_c, af_status to
        // af_stt.
        assertEquals(mapOf("af_msc" to "store", "af_c" to "spring", "af_stt" to "Non-organic"),
            com.android.sdk.mod.platform.abroad.af.AppsFlyerSp.getData())
        waitUntil("conversion report") { reportsOfThisDevice().any { it["en"] == "af" && it["sub_en"] == "conversion" } }
    }
}
