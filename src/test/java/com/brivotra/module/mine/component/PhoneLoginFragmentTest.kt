/*
 * Robolectric tests drive the phone login page against BackendServer. One test sends a code,
 * watches the resend countdown and logs in as a member. One refuses a short number before any code
 * is sent, and one shows a wrong code while keeping the tourist session. Each test reaches the
 * page through openPhoneLogin, and results are read from the stored user, LiveDataHolder, toasts
 * and the views rather than from page internals.
 */
package com.brivotra.module.mine.component

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.idle
import com.brivotra.module.mine.MineTestSupport.launchHome
import com.brivotra.module.mine.MineTestSupport.storedUser
import com.brivotra.module.mine.MineTestSupport.waitUntil
import com.google.wifi.component.MainFragment
import com.zm.module.mine.R
import livedata.LiveDataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneLoginFragmentTest {

    @Before
    fun setUp() = freshStart()

    /** The phone page as the login page opens it, once the tourist session exists. */
    private fun openPhoneLogin(): Pair<aa.w001.MainActivity, PhoneLoginFragment> {
        val activity = launchHome()
        // The login page is opened only once a user is stored and LiveDataHolder reads false, the
        // tourist state that later assertions compare against.
        waitUntil("tourist session") { storedUser() != null && LiveDataHolder.value == false }
        val router = activity.mRouter!!
        router.navigate("/module_mine/index/login")
        val login = router.currentFragment as LoginFragment
        // The checkbox must be ticked before the tap; the cast on the return line expects the tap
        // to have replaced the login page with PhoneLoginFragment.
        login.requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.requireView().findViewById<View>(R.id.button_login).performClick()
        return activity to router.currentFragment as PhoneLoginFragment
    }

    @Test
    fun phoneLoginSendsTheCodeCountsDownAndOpensTheIndex() {
        val (activity, page) = openPhoneLogin()
        val view = page.requireView()
        val send = view.findViewById<TextView>(R.id.button_send_code)
        assertEquals("手机登录", view.findViewById<TextView>(R.id.text_title).text.toString())

        view.findViewById<EditText>(R.id.et_input_phone).setText("13800000011")
        send.performClick()
        waitUntil("code sent") { BackendServer.lastSmsCode("13800000011") != null }
        // After one second of looper time the button shows the resend countdown and refuses taps.
        // Sixty more seconds (61 in all) bring back the original label and clickability.
        idle(Duration.ofSeconds(1))
        assertTrue(send.text.startsWith("重发("))
        assertFalse(send.isClickable)
        idle(Duration.ofSeconds(60))
        assertEquals("获取验证码", send.text.toString())
        assertTrue(send.isClickable)

        // The code the backend recorded for this number is typed back, so login succeeds and the
        // stored user becomes a member (member 1, LiveDataHolder true).
        view.findViewById<EditText>(R.id.et_input_safe).setText(BackendServer.lastSmsCode("13800000011"))
        view.findViewById<View>(R.id.button_login).performClick()

        waitUntil("index opened") { activity.mRouter!!.currentFragment is MainFragment }
        assertEquals("13800000011", storedUser()!!.bingPhone)
        assertEquals(1, storedUser()!!.member)
        assertEquals(true, LiveDataHolder.value)
    }

    @Test
    fun aShortPhoneNumberIsRefusedBeforeAnyCodeIsSent() {
        val (_, page) = openPhoneLogin()
        val view = page.requireView()

        // Seven digits is short of a full number, so the page toasts phone_number_error, keeps the
        // send button clickable and sends nothing to the backend.
        view.findViewById<EditText>(R.id.et_input_phone).setText("1380000")
        view.findViewById<View>(R.id.button_send_code).performClick()

        assertEquals(page.getString(R.string.phone_number_error), ShadowToast.getTextOfLatestToast())
        assertTrue(view.findViewById<View>(R.id.button_send_code).isClickable)
        assertNull(BackendServer.lastSmsCode("1380000"))
    }

    @Test
    fun aWrongCodeIsShownAndLeavesTheSessionATouristOne() {
        val (activity, page) = openPhoneLogin()
        val view = page.requireView()
        view.findViewById<EditText>(R.id.et_input_phone).setText("13800000012")
        view.findViewById<View>(R.id.button_send_code).performClick()
        waitUntil("code sent") { BackendServer.lastSmsCode("13800000012") != null }
        // Picks whichever of 0000 and 1111 differs from the real code, so the typed code is wrong
        // whatever the backend generated.
        val wrong = if (BackendServer.lastSmsCode("13800000012") == "0000") "1111" else "0000"

        view.findViewById<EditText>(R.id.et_input_safe).setText(wrong)
        view.findViewById<View>(R.id.button_login).performClick()

        waitUntil("error shown") { ShadowToast.showedToast("验证码错误") }
        // A real sleep followed by an idle lets the failed request's callbacks land before the
        // loading bar and the session are checked. Member 0 with LiveDataHolder false means the
        // tourist session stayed.
        Thread.sleep(200)
        idle()
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressbar_loading).visibility)
        assertTrue(activity.mRouter!!.currentFragment is PhoneLoginFragment)
        assertEquals(0, storedUser()!!.member)
        assertEquals(false, LiveDataHolder.value)
    }
}
