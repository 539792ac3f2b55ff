/*
 * Logs in by phone from the tabbed home, opens the personal centre route and checks its four rows:
 * the avatar, the nickname, the phone number and WeChat. The phone row must show the number and
 * the WeChat row must show it as unbound. Tapping the WeChat row is played through WeChatApp and
 * WXEntryActivity, after which the row must read bound and the server's account must hold the
 * openId. Once bound, the row starts nothing.
 */
package com.brivotra.module.mine.component

import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.brivotra.module.mine.MineTestSupport.clickRow
import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.launchHome
import com.brivotra.module.mine.MineTestSupport.loginByPhone
import com.brivotra.module.mine.MineTestSupport.waitUntil
import com.google.wifi.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zm.module.mine.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class MyCenterFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshStart()
        shadowOf(app.packageManager).installPackage(WeChatApp.packageInfo())
    }

    @Test
    fun rowsShowTheAccountAndTheWeChatRowBindsWeChat() {
        val activity = launchHome()
        val user = loginByPhone("13800000021")
        activity.mRouter!!.navigate("/module_mine/index/mycenter")
        val page = activity.mRouter!!.currentFragment as MyCenterFragment
        val recycler = page.requireView().findViewById<RecyclerView>(R.id.recycler_mine)
        // Reads the row's right-hand text at the time of the call, so it reflects updates made
        // after binding.
        val right = { row: Int -> page.menuList[row].rightText }

        // Both the menu list and the adapter must hold the four rows before the rows are read.
        waitUntil("rows of the account") { page.menuList.size == 4 && recycler.adapter?.itemCount == 4 }
        assertEquals(listOf("头像", "昵称", "手机号", "微信"), page.menuList.map { it.title })
        assertEquals("13800000021", right(2))
        assertEquals("未绑定", right(3))

        // Emptying the started-activity queue makes the next entry the one the row tap starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        clickRow(recycler, 3)
        val request = shadowOf(app).nextStartedActivity
        // The bind request carries its own state, unlike the "zm_sport" state that login sends.
        assertEquals("wechatBind_wx", SendAuth.Req(request.extras).state)
        WeChatApp.answer(app, request, "wx_openid_bind")
        // WXEntryActivity is built with WeChat's answer so that it completes the bind.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()

        waitUntil("bind shown") { ShadowToast.showedToast("绑定微信成功！") }
        assertEquals("已绑定", right(3))
        // The bind must also reach the server, which then holds the openId on the logged-in
        // account.
        assertEquals("wx_openid_bind", BackendServer.store.user(user.id)!!.wxOpenId)
        // a bound WeChat row starts nothing
        clickRow(recycler, 3)
        // No activity may start from the bound row.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
