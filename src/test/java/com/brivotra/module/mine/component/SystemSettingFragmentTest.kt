/*
 * Robolectric tests of the settings page reached through the router. They cover the version label,
 * the FAQ entry, the ad switch, the id copy on the version row, the cache size and clearing, and
 * account deletion. Each test launches the home activity and navigates to
 * /module_mine/index/setting, then reads results from views, toasts, the clipboard, Constants and
 * BackendServer.
 */
package com.brivotra.module.mine.component

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.launchHome
import com.brivotra.module.mine.MineTestSupport.loginByPhone
import com.brivotra.module.mine.MineTestSupport.storedUser
import com.brivotra.module.mine.MineTestSupport.waitUntil
import com.zm.module.mine.R
import component.TextTipsDialog
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SystemSettingFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshStart()

    private fun openSettings(activity: aa.w001.MainActivity): SystemSettingFragment {
        activity.mRouter!!.navigate("/module_mine/index/setting")
        return activity.mRouter!!.currentFragment as SystemSettingFragment
    }

    @Test
    fun settingsShowTheVersionOpenTheFaqAndStoreTheAdSwitch() {
        val activity = launchHome()
        val view = openSettings(activity).requireView()
        assertEquals("1.0.0", view.findViewById<TextView>(R.id.app_version_name).text.toString())

        view.findViewById<View>(R.id.layout_normal_qs).performClick()
        assertTrue(activity.mRouter!!.currentFragment is NormalQsFragment)
        // back() returns to the settings page so the ad switch in the same view can be checked.
        // The switch starts on, and one tap turns Constants.AppSettings.isAdOpen off with a toast.
        activity.mRouter!!.back()

        val switch = view.findViewById<Switch>(R.id.switch_ad)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(Constants.AppSettings.isAdOpen)
        assertEquals("您已关闭广告订阅", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theTwentyFirstTapOnTheVersionCopiesTheIds() {
        val activity = launchHome()
        val version = openSettings(activity).requireView().findViewById<View>(R.id.app_version)
        val ids = "udi:${Constants.AppSettings.udi}"

        // Twenty taps must not yet toast the ids. The 21st tap toasts them and puts text
        // containing udi:<udi> on the clipboard.
        repeat(20) { version.performClick() }
        assertFalse(ShadowToast.getTextOfLatestToast().orEmpty().contains(ids))
        version.performClick()

        assertTrue(ShadowToast.getTextOfLatestToast().contains(ids))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains(ids))
    }

    @Test
    fun theCacheSizeIsShownAndCleared() {
        // Emptying the cache directory first means only the 3072-byte file counts: 3072 / 1024 =
        // 3, shown as 3.00 KB.
        app.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        val cached = File(app.cacheDir, "cached.bin").apply { writeBytes(ByteArray(3072)) }
        val activity = launchHome()
        val view = openSettings(activity).requireView()
        val size = view.findViewById<TextView>(R.id.number_cache)
        waitUntil("cache size") { size.text.toString() == "3.00 KB" }

        // Confirming with the AlertDialog's positive button clears the cache, after which the
        // label reads 0.00 KB and the file no longer exists.
        view.findViewById<View>(R.id.clear_cache).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil("cache cleared") { size.text.toString() == "0.00 KB" }
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists())
    }

    @Test
    fun confirmedAccountDeletionDeletesTheAccountAndGoesBackAsTourist() {
        val activity = launchHome()
        // A member session is set up by phone first, so deletion has a real account to remove.
        val user = loginByPhone("13800000031")
        openSettings(activity).requireView().findViewById<View>(R.id.btn_log_off).performClick()
        // Waits until the dialog tagged showDelete has a view, because requireView on the next
        // lines needs one.
        waitUntil("confirm dialog") { activity.supportFragmentManager.findFragmentByTag("showDelete")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("showDelete") as TextTipsDialog

        // tv_repair confirms the deletion here. Afterwards the backend marks the account deleted,
        // and a new tourist session with member 0 and a different id is stored.
        dialog.requireView().findViewById<View>(R.id.tv_repair).performClick()

        waitUntil("deletion shown") { ShadowToast.showedToast("账号已注销") }
        assertTrue(BackendServer.store.user(user.id)!!.deleted)
        assertFalse(activity.mRouter!!.currentFragment is SystemSettingFragment)
        assertEquals(0, storedUser()!!.member)
        assertNotEquals(user.id, storedUser()!!.id)
    }
}
