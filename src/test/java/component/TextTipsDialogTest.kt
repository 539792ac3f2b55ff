/*
 * Shows the tips dialog with a title and content, then checks that both reach their text views,
 * that the repair button only runs its callback, and that the cancel button dismisses the dialog.
 */
package component

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zm.libSettings.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextTipsDialogTest {

    @Test
    fun showsItsTextRunsTheRepairActionAndCancels() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var repairs = 0
        val dialog = TextTipsDialog.newInstance()
        dialog.title = "检测到问题"
        dialog.content = "有 3 项可以修复"
        dialog.clickCallback = { repairs++ }
        dialog.show(activity.supportFragmentManager, "tips")
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.requireView()
        assertEquals("检测到问题", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("有 3 项可以修复", view.findViewById<TextView>(R.id.tv_content).text.toString())
        // Repair does not dismiss the dialog: the count rises to 1 and the dialog is still added.
        // Only cancel, followed by a looper idle for the removal transaction, takes it away.
        view.findViewById<View>(R.id.tv_repair).performClick()
        assertEquals(1, repairs)
        assertTrue(dialog.isAdded)

        view.findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }
}
