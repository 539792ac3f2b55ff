/*
 * Checks how TokenStore reads its token. A stored value comes back exactly as written, and
 * getBareToken drops the Bearer scheme. With nothing stored, the SAVE_TOKEN entry of GLOBAL_SP is
 * used and the scheme is added to it. The plain Application config and the appContext set in setUp
 * let the store work without the app's own startup.
 */
package selviria.device

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenStoreTest {
    @Before
    fun setUp() {
        DeviceCache.appContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun storedTokenKeepsItsFormAndBareTokenDropsTheScheme() {
        TokenStore.setToken("Bearer abc")
        assertEquals("Bearer abc", TokenStore.getToken())
        assertEquals("abc", TokenStore.getBareToken())
    }

    @Test
    fun globalTokenIsTheFallbackWithTheSchemeAdded() {
        DeviceCache.appContext.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE)
            .edit().putString("SAVE_TOKEN", "xyz").commit()
        assertEquals("Bearer xyz", TokenStore.getToken())
        assertEquals("xyz", TokenStore.getBareToken())
    }
}
