/*
 * Robolectric tests of the feedback page. In the first test, a picture written to the public
 * Pictures directory is picked, uploaded to BackendServer, deleted, then picked again before the
 * feedback is sent. The second test tries to send without content. photoDialog and pickPicture
 * chain the steps: the image tap opens a dialog, choose_photo starts the picker for a result, and
 * the picker's result is handed back to the activity by hand, because Robolectric records started
 * activities rather than running them. page.imgUrl fills once an upload completes, empties on
 * delete, and is what the sent feedback carries.
 */
package com.brivotra.module.mine.component

import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import backend.BackendServer
import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.idle
import com.brivotra.module.mine.MineTestSupport.launchHome
import com.brivotra.module.mine.MineTestSupport.storedUser
import com.brivotra.module.mine.MineTestSupport.waitUntil
import com.bumptech.glide.request.Request
import com.lzy.imagepicker.ui.ImageGridActivity
import com.zm.module.mine.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SendFeedBackFragmentTest {

    @Before
    fun setUp() = freshStart()

    private fun openFeedback(): Pair<aa.w001.MainActivity, SendFeedBackFragment> {
        val activity = launchHome()
        waitUntil("tourist session") { storedUser() != null }
        activity.mRouter!!.navigate("/module_mine/index/feedback_send")
        return activity to activity.mRouter!!.currentFragment as SendFeedBackFragment
    }

    /** Taps the image, then [option] in the photo dialog. */
    private fun photoDialog(page: SendFeedBackFragment, option: Int): View {
        page.requireView().findViewById<View>(R.id.image).performClick()
        // The latest dialog is the photo dialog the tap just opened. The option is clicked and the
        // looper drained so its effect lands before the caller asserts.
        val choice = ShadowDialog.getLatestDialog().findViewById<View>(option)
        choice.performClick()
        idle()
        return choice
    }

    /** Chooses the first picture in the picker and hands its answer back to the page. */
    private fun pickPicture(activity: aa.w001.MainActivity, page: SendFeedBackFragment) {
        photoDialog(page, R.id.choose_photo)
        // The picker is built from the intent the page started for a result. Clicking grid
        // position 0 selects the first item, and the picker's result code and intent are passed
        // back under that same request intent so the page's result handling runs.
        val request = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImageGridActivity::class.java, request.intent).setup().get()
        val grid = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as GridView
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun aPickedPictureIsUploadedCanBeDeletedAndIsSentWithTheFeedback() {
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Eight known bytes let the upload be matched byte for byte against what BackendServer
        // received.
        val bytes = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        File(pictures, "screen.png").writeBytes(bytes)
        val (activity, page) = openFeedback()

        pickPicture(activity, page)
        waitUntil("picture uploaded") { page.imgUrl.isNotEmpty() }
        assertArrayEquals(bytes, BackendServer.uploads.last().bytes)
        // the preview's load ends before the picture is deleted
        val preview = page.requireView().findViewById<ImageView>(R.id.image)
        // A preview with no Glide request tag also passes, since the safe call yields null and
        // null != true.
        waitUntil("preview loaded") { (preview.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request?)?.isRunning != true }

        val delete = photoDialog(page, R.id.delete_photo)
        // The delete option is visible while a picture is attached. After it, imgUrl is empty and
        // the image shows icon_camera_r again.
        assertEquals(View.VISIBLE, delete.visibility)
        assertEquals("", page.imgUrl)
        assertEquals(R.drawable.icon_camera_r,
            shadowOf(page.requireView().findViewById<ImageView>(R.id.image).drawable).createdFromResId)

        pickPicture(activity, page)
        waitUntil("picture uploaded again") { page.imgUrl.isNotEmpty() }
        page.requireView().findViewById<EditText>(R.id.content).setText("扫描结果不准确")
        page.requireView().findViewById<EditText>(R.id.contact).setText("13800000041")
        page.requireView().findViewById<View>(R.id.name_send).performClick()

        // Sending closes the page, and the last feedback record holds the typed content and
        // contact and the url of the second upload.
        waitUntil("page closed") { activity.mRouter!!.currentFragment !is SendFeedBackFragment }
        val sent = BackendServer.feedback.last()
        assertEquals("扫描结果不准确", sent.content)
        assertEquals("13800000041", sent.contactWay)
        assertEquals(page.imgUrl, sent.url)
    }

    @Test
    fun feedbackWithoutContentIsNotSent() {
        val (activity, page) = openFeedback()
        // The feedback count is taken first so the final check shows nothing was added. The short
        // sleep and idle give any send a chance to happen before that check.
        val before = BackendServer.feedback.size
        page.requireView().findViewById<EditText>(R.id.contact).setText("13800000042")

        page.requireView().findViewById<View>(R.id.name_send).performClick()
        Thread.sleep(200)
        idle()

        assertEquals("您还未填写意见反馈内容", ShadowToast.getTextOfLatestToast())
        assertEquals(before, BackendServer.feedback.size)
        assertTrue(activity.mRouter!!.currentFragment is SendFeedBackFragment)
    }
}
