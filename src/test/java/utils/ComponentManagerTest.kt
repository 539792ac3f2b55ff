package utils

import android.content.Context
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ComponentManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val windows get() = shadowOf(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    @Test
    fun floatingWidgetIsShownOverOtherAppsOnceAndRemovedOnDismiss() {
        ShadowSettings.setCanDrawOverlays(true)
        ComponentManager.show(app)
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
