/*
 * Drives ComponentManager's floating widget against Robolectric's window manager, whose shadow
 * lists every view added as a window. The overlay permission is set through ShadowSettings before
 * show is called. Each test ends with setComponent(null) to reset the manager's shared state.
 */
package utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class ComponentManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read extracts the current list of views from the window manager
     * shadow.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    @Test
    fun floatingWidgetIsShownOverOtherAppsOnceAndRemovedOnDismiss() {
        ShadowSettings.setCanDrawOverlays(true)
        ComponentManager.show(app)
        // The second show must not add another window.
        ComponentManager.show(app)
        assertEquals(1, windows.size)
        ComponentManager.dismiss()
        assertEquals(0, windows.size)
        ComponentManager.setComponent(null)
    }

    @Test
    fun withoutOverlayPermissionNothingIsShown() {
        ShadowSettings.setCanDrawOverlays(false)
        ComponentManager.show(app)
        assertEquals(0, windows.size)
        ComponentManager.setComponent(null)
    }
}
