/*
 * Sets the system-alert-window app op for this process's uid and package through the shadow
 * AppOpsManager. It then checks that isSystemAlertWindowAllowed follows that mode: true for
 * MODE_ALLOWED, and false once the mode is changed to MODE_IGNORED.
 */
package utils

import android.app.AppOpsManager
import android.os.Binder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppOpsUtilsTest {

    @Test
    fun onlyAnAllowedModeCounts() {
        val app = RuntimeEnvironment.getApplication()
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        appOps.setMode(AppOpsUtils.OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        assertTrue(AppOpsUtils.isSystemAlertWindowAllowed(app))
        appOps.setMode(AppOpsUtils.OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertFalse(AppOpsUtils.isSystemAlertWindowAllowed(app))
    }
}
