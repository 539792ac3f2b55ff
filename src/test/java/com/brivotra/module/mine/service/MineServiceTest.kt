/*
 * Robolectric tests of the mine service resolved from the router at /mine/service. They cover
 * tourist login, storing and reloading user info, and the WeChat login and bind requests. Results
 * are checked through the stored user, LiveData holders, Constants and BackendServer. For WeChat,
 * the SendAuth request is rebuilt from the extras of the started activity.
 */
package com.brivotra.module.mine.service

import backend.BackendServer
import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.onWorker
import com.brivotra.module.mine.MineTestSupport.storedUser
import com.brivotra.module.mine.MineTestSupport.waitUntil
import com.lib.common.router.RouteNavigator
import com.tencent.mm.opensdk.modelmsg.SendAuth
import configs.AppTokenStore
import configs.Constants
import data.UserInfoEntity
import livedata.LiveDataHolder
import livedata.UserLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import service.IMineService
import wechatapp.WeChatApp

@RunWith(RobolectricTestRunner::class)
class MineServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A getter, so each use looks the service up again through RouteNavigator.
     */
    private val service get() = RouteNavigator.getService("/mine/service") as IMineService

    @Before
    fun setUp() = freshStart()

    @Test
    fun loginAsTouristMakesSureATouristSessionExists() {
        assertTrue(onWorker { service.loginAsTourist() })

        val user = storedUser()!!
        assertEquals(0, user.member)
        assertTrue(AppTokenStore.getToken(null).isNotEmpty())
        // The stored user must be the same tourist the backend keeps for this device's udi.
        assertEquals(user.id, BackendServer.store.touristFor(Constants.AppSettings.udi).id)
    }

    @Test
    fun setUserInfoStoresAndPostsTheUserAndInitLoadsItIntoConstants() {
        UserLiveData.value = null
        service.setUserInfo(UserInfoEntity(user_name = "用户0051", id = 4051, bingPhone = "13800000051", member = 1))
        waitUntil("user stored and posted") {
            storedUser()?.id == 4051 && UserLiveData.value == 0 && LiveDataHolder.value == true
        }

        // Saving an empty entity leaves Constants logged out. A new MineService's init must then
        // bring uid 4051 back, which the wait checks.
        MineService.saveUserInfo(UserInfoEntity())
        assertFalse(Constants.isLogin())
        MineService().init(app)

        waitUntil("stored user loaded") { Constants.isLogin() && Constants.AppSettings.uid == 4051 }
    }

    @Test
    fun loginAndBindRequestsAskWeChatToLogInAndToBind() {
        shadowOf(app.packageManager).installPackage(WeChatApp.packageInfo())
        // Drains activities started earlier, so the next read is the one the request starts.
        while (shadowOf(app).nextStartedActivity != null) continue

        service.sendWxLoginRequest()
        // The state field tells the two requests apart: wechatLogin for login, and wechatBind_
        // followed by the given argument for bind.
        assertEquals("wechatLogin", SendAuth.Req(shadowOf(app).nextStartedActivity.extras).state)
        service.sendWxBindRequest("wx")
        assertEquals("wechatBind_wx", SendAuth.Req(shadowOf(app).nextStartedActivity.extras).state)
    }

    @Test
    fun withoutWeChatInstalledNothingIsSent() {
        while (shadowOf(app).nextStartedActivity != null) continue

        service.sendWxBindRequest("wx")

        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
