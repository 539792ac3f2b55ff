/*
 * Tests ShareUntil's sharing to WeChat and QQ under Robolectric. For WeChat, the test installs
 * WeChatApp's package, waits for the activity the WeChat SDK starts, and decodes that Intent's
 * extras into a SendMessageToWX.Req. For QQ, it reads the Intent started from the foreground
 * BaseActivity and the toast ShareUntil shows. When the target app is not installed no activity
 * starts, and QQ shows an error toast instead.
 */
package com.share.module.share

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.lib.common.BaseActivity
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wechatapp.WeChatApp

@RunWith(RobolectricTestRunner::class)
class ShareUntilTest {
    /**
     * Its package manager decides which apps look installed, and its shadow queues the activities
     * the WeChat SDK starts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Registers a bare package so that the SDKs' installed-app checks find it.
     */
    private fun install(packageName: String) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo().also { it.packageName = packageName }
        shadowOf(app.packageManager).installPackage(info)
    }

    /** The request the SDK handed to WeChat's entry activity, read back with the SDK's own parser. */
    private fun nextRequestToWeChat(): SendMessageToWX.Req {
        // The start can come after the share call returns, so the looper is idled and the
        // started-activity queue polled every 20 ms, for up to 10 s.
        var intent: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (intent == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(app).nextStartedActivity
            if (intent == null) Thread.sleep(20)
        }
        assertNotNull("nothing was sent to WeChat", intent)
        assertEquals("com.tencent.mm", intent!!.component!!.packageName)
        val req = SendMessageToWX.Req()
        // fromBundle reads the scene and message back out of the extras the SDK wrote.
        req.fromBundle(intent.extras)
        return req
    }

    @Test
    fun textAndWebpageGoToAWeChatChatThroughTheSdk() {
        shadowOf(app.packageManager).installPackage(WeChatApp.packageInfo())

        ShareUntil.shareTextToWx("hello")
        val text = nextRequestToWeChat()
        // A text share goes to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene)
        assertEquals("hello", (text.message.mediaObject as WXTextObject).text)

        ShareUntil.shareWebpageToWx("https://example.com/a", "Title", "Summary")
        val page = nextRequestToWeChat()
        assertEquals("https://example.com/a", (page.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("Title", page.message.title)
        assertEquals("Summary", page.message.description)
    }

    @Test
    fun aPageWhoseThumbnailCannotBeFetchedIsSharedWithoutIt() {
        shadowOf(app.packageManager).installPackage(WeChatApp.packageInfo())
        Robolectric.buildActivity(BaseActivity::class.java).setup()

        // nothing listens on port 1, so the download fails
        ShareUntil.shareWebpageToWx("https://example.com/a", "Title", "Summary", "http://127.0.0.1:1/thumb.png")
        val page = nextRequestToWeChat()
        assertEquals("https://example.com/a", (page.message.mediaObject as WXWebpageObject).webpageUrl)
        // A failed thumbnail download leaves thumbData null, and the share still goes out.
        assertNull(page.message.thumbData)
    }

    @Test
    fun withoutWeChatNothingIsSent() {
        // No WeChat package is installed here, so the SDK finds no app to start.
        ShareUntil.shareTextToWx("hello")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun qqLinkSharesCarryTheGivenPage() {
        install("com.tencent.mobileqq")
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

        ShareUntil.shareDefaultLinkToQQ("https://example.com/page")
        // The QQ Intent is started from the activity, so it is read from the activity's shadow
        // rather than the application's.
        val link = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mobileqq", link.`package`)
        assertEquals("https://example.com/page", link.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())

        // Each of the four arguments lands in its own QQ extra: target URL, title, summary and
        // image URL.
        ShareUntil.shareWebpageToQQ("https://example.com/b", "Title", "Summary", "https://example.com/b.png")
        val page = shadowOf(activity).nextStartedActivity
        assertEquals("https://example.com/b", page.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL))
        assertEquals("Title", page.getStringExtra(QQShare.SHARE_TO_QQ_TITLE))
        assertEquals("Summary", page.getStringExtra(QQShare.SHARE_TO_QQ_SUMMARY))
        assertEquals("https://example.com/b.png", page.getStringExtra(QQShare.SHARE_TO_QQ_IMAGE_URL))
    }

    @Test
    fun withoutQQTheShareReportsAnError() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // With no QQ package installed, nothing starts and the error toast is the only result.
        ShareUntil.shareWebpageToQQ("https://example.com/b", "Title")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("分享错误", ShadowToast.getTextOfLatestToast())
    }
}
