/*
 * Checks the device registration that the SDK start performs after the agreement, by launching the
 * app through launchAndAgree and reading what the backend recorded. Each test starts from a reset
 * process state and a fresh backend. tearDown winds down every launched activity controller before
 * resetting again, so no page carries over. The tests cover the registered ids, channel and
 * creation time; that the IMEI stays empty without READ_PHONE_STATE; that DeviceCache.init keeps
 * an app id from the older GLOBAL_SP preferences; and the per-slot IMEI read on SDK levels below
 * 26.
 */
package selviria.device

import android.Manifest
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.sdk.SdkTestSupport
import app.sdk.SdkTestSupport.launchAndAgree
import app.sdk.SdkTestSupport.waitUntil
import backend.BackendServer
import com.appsflyer.AppsFlyerLib
import oaid.HardwareIdHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import selviria.device.model.DeviceModel

/** The device identity the SDK start sets up and registers. */
@RunWith(RobolectricTestRunner::class)
class DeviceRepositoryTest {
    /**
     * Passed to launchAndAgree. tearDown pauses, stops and destroys whatever this list holds.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        SdkTestSupport.resetProcessState()
        BackendServer.start()
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        SdkTestSupport.resetProcessState()
    }

    private fun setImei(imei: String) {
        val telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setImei(imei)
    }

    @Test
    fun theDeviceIsRegisteredWithItsIdsAndTheServerGivesItsIdChannelAndCreationTime() {
        setImei("860000000000001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        launchAndAgree(controllers)
        // Registration runs in the background, so the test waits until a unique id exists before
        // looking the device up by it on the server.
        waitUntil("device registered") { DeviceIdentifier.getUniqueDeviceId().isNotEmpty() }
        val device = BackendServer.devices.single { it.udi == DeviceIdentifier.getUniqueDeviceId() }

        // no channel in the APK (Walle): the manifest's default, which the server keeps
        assertEquals("qid1000", DeviceIdentifier.getChannelId())
        assertEquals("qid1000", device.channel)
        assertEquals("wifiapp", device.fields["app_id"])
        assertEquals("860000000000001", device.fields["imei"])
        // no OAID provider on this device: the stored fallback id stands for it, and stays
        val oaid = HardwareIdHelper.getOaid(RuntimeEnvironment.getApplication())
        // The assertion message is the id itself, so a failure shows which form was produced.
        assertTrue(oaid, oaid.startsWith("UUID_") || oaid.startsWith("SERIAL_"))
        assertEquals(oaid, device.fields["oaid"])
        assertEquals(oaid, DeviceIdentifier.getPrimaryId())
        assertEquals(DeviceIdentifier.getAuxiliaryId(), device.fields["uuid"])
        // the AppsFlyer id goes along only because the agreement is given
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication()), device.fields["af_uid"])
        // Waits for the start_app report that carries this device's udi. Only after that is the
        // stored creation time compared with the server's value.
        waitUntil("app start reported") {
            BackendServer.reports.any { it.path.endsWith("/wifiapp/action/start_app") && it.params["udi"] == device.udi }
        }
        // stored before the start report, after the id
        assertEquals(device.createTime.toString(), DeviceModel.getCreateTime(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun theImeiStaysUnreadWithoutItsPermission() {
        setImei("860000000000001")
        launchAndAgree(controllers)
        waitUntil("device registered") { DeviceIdentifier.getUniqueDeviceId().isNotEmpty() }
        val device = BackendServer.devices.single { it.udi == DeviceIdentifier.getUniqueDeviceId() }
        // No permission is granted in this test, so the registered field and the local value are
        // both empty, even though the shadow telephony has an IMEI.
        assertEquals("", device.fields["imei"])
        assertEquals("", DeviceIdentifier.getImei())
    }

    @Test
    fun initKeepsTheAppIdOfTheOldPreferences() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE).edit().putString("__appid__", "oldapp").commit()
        DeviceCache.init(app, "qid1000")
        assertEquals("oldapp", DeviceIdentifier.getAppId())
    }

    @Test
    fun belowApi26TheSlotImeiIsReadOnceItsSimIsReady() {
        val app = RuntimeEnvironment.getApplication()
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY)
        telephony.setImei(0, "860000000000002")
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        DeviceCache.init(app, "qid1000")
        // Both checks return true, so neither the identifier gate nor the privacy gate blocks the
        // IMEI read.
        DeviceIdentifier.setControllers(object : PermissionChecker {
            override fun isIdentifiersAllowed() = true
            override fun isPrivacyCompliant() = true
        }, null)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to 25 by reflection to take the pre-26 path. It is restored in finally so
        // that later tests see the real level even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            assertEquals("860000000000002", DeviceIdentifier.getImeiForSlot(0))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
