package com.brivotra.module.mine.component

import android.view.View
import android.widget.CheckBox
import backend.BackendServer
import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.launchHome
import com.brivotra.module.mine.MineTestSupport.storedUser
import com.brivotra.module.mine.MineTestSupport.waitUntil
import com.google.wifi.component.MainFragment
import com.google.wifi.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zm.module.mine.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wechatapp.WeChatApp

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshStart()
        // The installed package info is what lets the WeChat login find and start WeChat.
        shadowOf(app.packageManager).installPackage(WeChatApp.packageInfo())
    }

    /**
     * Opens the login route and returns the activity with the LoginFragment now current; the cast
     * fails if the route opened anything else.
     */
    private fun openLogin(): Pair<aa.w001.MainActivity, LoginFragment> {
        val activity = launchHome()
        activity.mRouter!!.navigate("/module_mine/index/login")
        return activity to activity.mRouter!!.currentFragment as LoginFragment
    }

    /** Ticks the agreement, taps WeChat login and plays the WeChat app's answer for [openId]. */
    private fun loginWithWeChat(login: LoginFragment, openId: String) {
        // Emptying the queue first makes the next started activity the one the tap starts.
        drainStartedActivities()
        // The agreement must be ticked first, since the last test shows that untick taps only
        // produce a toast.
        login.requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.requireView().findViewById<View>(R.id.login_by_wx).performClick()
        val request = shadowOf(app).nextStartedActivity
        assertEquals(WeChatApp.PACKAGE, request.component!!.packageName)
        // The state is read back from the request's extras through SendAuth.Req.
        assertEquals("zm_sport", SendAuth.Req(request.extras).state)
        assertTrue(WeChatApp.answer(app, request, openId))
        // WeChat's reply must target WXEntryActivity, which is then built and set up so that it
        // handles the reply as the platform would.
        val answer = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, answer.component!!.className)
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
    }

    private fun drainStartedActivities() {
        // Each nextStartedActivity call takes one intent off Robolectric's queue, so the loop ends
        // with the queue empty.
        while (shadowOf(app).nextStartedActivity != null) continue
    }

    @Test
    fun weChatLoginExchangesTheCodeAndOpensTheIndex() {
        // A server-side account holding the WeChat openId and a phone number, so the login can be
        // matched to it.
        val account = BackendServer.store.newUser("another-device", isReal = true).apply {
            phone = "13900000001"
            wxOpenId = "wx_openid_login"
            nickName = "微信用户"
        }
        val (activity, login) = openLogin()
        // The tourist session must be stored before the WeChat login replaces it.
        waitUntil("tourist session") { storedUser() != null }

        loginWithWeChat(login, "wx_openid_login")

        waitUntil("index opened") { activity.mRouter!!.currentFragment is MainFragment }
        // The stored user becomes the server's account and carries member 1, while the tourist in
        // the test below keeps member 0.
        assertEquals(account.id, storedUser()!!.id)
        assertEquals(1, storedUser()!!.member)
    }

    @Test
    fun weChatAccountWithoutPhoneIsAskedToBindOne() {
        val (activity, login) = openLogin()
        waitUntil("tourist session") { storedUser() != null }

        // No account on the server holds this openId.
        loginWithWeChat(login, "wx_openid_unknown")

        waitUntil("bind request shown") { ShadowToast.showedToast("登录失败，请先绑定手机号") }
        // The login fails: the page stays on LoginFragment and the stored user remains the
        // tourist.
        assertTrue(activity.mRouter!!.currentFragment is LoginFragment)
        assertEquals(0, storedUser()!!.member)
    }

    @Test
    fun loginWithoutTheAgreementTickedGoesNowhere() {
        val (activity, login) = openLogin()
        drainStartedActivities()
        // Resetting the toasts makes the count below cover only the two taps.
        ShadowToast.reset()

        login.requireView().findViewById<View>(R.id.login_by_wx).performClick()
        login.requireView().findViewById<View>(R.id.button_login).performClick()

        // Each tap must show one toast asking for the agreement, start nothing and leave the login
        // page open.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("请同意协议并继续", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(activity.mRouter!!.currentFragment is LoginFragment)
    }
}
