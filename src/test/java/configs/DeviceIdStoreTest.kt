/*
 * Checks that, with the storage permission granted, the device UUID survives losing its preference
 * entry. The first initUuid stores it, the key is then removed with a synchronous commit, and a
 * second initUuid must bring back the same value without that entry.
 */
package configs

import android.Manifest
import com.lib.common.Kue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceIdStoreTest {
    @Test
    fun withTheStoragePermissionTheUuidComesBackFromItsFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val prefs = Kue.context().kuePreferences()
        DeviceIdStore.initUuid()
        val uuid = prefs.getString("uuid", "")
        prefs.edit().remove("uuid").commit()

        DeviceIdStore.initUuid()
        assertEquals(uuid, prefs.getString("uuid", ""))
    }
}
