/*
 * Drives the permission dialog inside a Robolectric activity through its two buttons and checks
 * what each button records and calls. Each test builds the dialog through show(), which connects
 * counters to the open and close callbacks and idles the main looper so the fragment's view exists
 * before any lookup. Agreeing stores the agreement flag, fires both callbacks once and removes the
 * dialog. Refusing while the disagree button is shown leaves the flag false, starts the home
 * screen and fires only the close callback, and the dialog stays added.
 */
package component

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lib.common.Kue
import com.zm.libSettings.R
import configs.preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private var opened = 0
    private var closed = 0

    /**
     * Enables the disagree button and the location row before showing, so both tests find them
     * visible. The looper idle is needed because the fragment transaction commits asynchronously,
     * and requireView would throw without it.
     */
    private fun show(): PermissionDialog {
        val dialog = PermissionDialog.newInstance()
        dialog.showDisagree = true
        dialog.locationHidden = false
        dialog.openPermissionCallback = { opened++ }
        dialog.closeCallback = { closed++ }
        dialog.show(activity.supportFragmentManager, "permission")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun agreeingRecordsTheAgreementAndCloses() {
        val dialog = show()
        val view = dialog.requireView()
        assertEquals("同意", view.findViewById<TextView>(R.id.tv_agree).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_disagree).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rl_permission_location).visibility)
        assertTrue(view.findViewById<TextView>(R.id.tv_content).text.toString().contains("《用户协议》及《隐私政策》"))

        // The click's effects are posted, so the looper is idled again before the preference and
        // the callback counts are read.
        view.findViewById<View>(R.id.tv_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Kue.context.preferences.getBoolean("isShowedUserAgreement", false))
        assertEquals(1, opened)
        assertEquals(1, closed)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun refusingAnAgreementThatIsRequiredGoesHomeAndKeepsTheDialog() {
        val dialog = show()
        dialog.requireView().findViewById<View>(R.id.tv_disagree).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The default here is true, so the assertion passes only if false was actually stored, not
        // when the key is simply absent.
        assertFalse(Kue.context.preferences.getBoolean("isShowedUserAgreement", true))
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(1, closed)
        assertTrue(dialog.isAdded)
    }
}
