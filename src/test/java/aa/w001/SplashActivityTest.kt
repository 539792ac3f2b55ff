/*
 * Drives SplashActivity through a first launch under Robolectric: the PolicyDialog agreement, the
 * PolicyUnAgreeDialog confirmation after a refusal, the progress view, the permission explanation
 * and request, and the start of MainActivity. The helpers find views by type and text inside a
 * dialog's decor view, click them, and run the main looper. tapLink fires the ClickableSpan whose
 * covered text equals the link. Each launch registers its controller, so tearDown can destroy it.
 * During each test, backend.url points at a port nobody listens on; tearDown then sets it to
 * BackendServer.baseUrl.
 */
package aa.w001

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.QlApp
import app.sdk.SdkTestSupport
import backend.BackendServer
import com.android.sdk.mod.ui.PolicyDialog
import com.android.sdk.mod.ui.PolicyUnAgreeDialog
import com.android.sdk.mod.ui.view.DiscolorationTextView
import com.android.sdk.mod.utils.LauncherSP
import com.google.wifi.R
import com.zennora.king.fragment.WebOneFragment
import configs.H5Urls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket
import java.time.Duration

/** The start as a user meets it: the launcher activity of the manifest, the agreement, the permissions. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * A getter, so each read returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every activity a test builds, so tearDown can pause, stop and destroy them in order.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * The device registration that the agreement starts gets no answer here (its host is a closed
     * port), so the channel is not written back and the progress view runs its full time: with the
     * channel back, LauncherProgressImpl skips or ends it.
     */
    @Before
    fun setUp() {
        BackendServer.start()
        // Port 0 makes the system pick a free port. use closes the socket at once, which leaves a
        // local url whose port has no listener.
        System.setProperty("backend.url", ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" })
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        // Set to the server's base url, not to whatever value the property held before setUp.
        System.setProperty("backend.url", BackendServer.baseUrl)
    }

    private fun launch(): Activity = SdkTestSupport.launch(controllers)

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /**
     * Only the most recently created dialog counts. If it is dismissed, the result is null even
     * when an older dialog is still showing.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Unlike the walkthrough's version, this includes hidden views and blank texts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first and in pre-order, returning the first view of the type that passes match. The
     * default match accepts any view of the type.
     */
    private fun <T : View> find(view: View, type: Class<T>, match: (T) -> Boolean = { true }): T? {
        if (type.isInstance(view) && match(type.cast(view)!!)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type, match)?.let { return it }
        return null
    }

    private fun click(dialog: Dialog, text: String) {
        val button = find(dialog.window!!.decorView, TextView::class.java) { it.text.toString() == text }
        // On failure, the message lists every text in the dialog, to show what was there instead.
        assertNotNull("no \"$text\" in ${texts(dialog.window!!.decorView)}", button)
        button!!.performClick()
        idle(Duration.ZERO)
    }

    /** Taps the link of the given text in the dialog's DiscolorationTextView. */
    private fun tapLink(dialog: Dialog, link: String) {
        val view = find(dialog.window!!.decorView, DiscolorationTextView::class.java)!!
        val text = view.text as Spanned
        // single() fails if no span, or more than one span, covers exactly the link text.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == link }
        span.onClick(view)
        idle(Duration.ZERO)
    }

    /** The agreement page the last link opened: the activity of the route, started with its url. */
    private fun openedPage(): Intent {
        // ARouter passes activity routes through its interceptors on a pool thread
        var started: Intent? = null
        // Polls for up to 5000 ms in 20 ms steps, running the looper each time, because the start
        // comes back from a pool thread. nextStartedActivity takes the intent off the queue, so
        // each call sees the next start.
        val end = System.currentTimeMillis() + 5_000
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle(Duration.ZERO)
            started = shadowOf(app).nextStartedActivity
        }
        assertNotNull("no page opened", started)
        assertEquals(AgreementActivity::class.java.name, started!!.component?.className)
        return started
    }

    /** After the agreement: the progress view runs its 3000 ms, then jumpToMain. */
    private fun runProgress(activity: Activity) {
        val title = activity.findViewById<TextView>(R.id.tvTitle)
        // tvTitle exists only while the progress view is shown. 3100 ms runs it past its 3000 ms,
        // after which the view is removed.
        assertNotNull("progress view is not shown", title)
        idle(Duration.ofMillis(3100))
        assertNull(activity.findViewById<View>(R.id.tvTitle))
    }

    private fun assertStartedMain(activity: Activity) {
        // Takes the next started intent off the queue, so a later check in the same test sees the
        // start after it.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstLaunchShowsTheAgreementDialogThatBackDoesNotClose() {
        assertTrue(app is QlApp)
        val activity = launch()
        assertTrue(activity is SplashActivity)

        val dialog = shownDialog()
        assertTrue(dialog is PolicyDialog)
        val content = find(dialog!!.window!!.decorView, DiscolorationTextView::class.java)!!
        val text = content.text.toString()
        // The dialog text must open with the greeting and the app name, and end with the
        // b_private_content_text string.
        assertTrue(text, text.startsWith("欢迎来到" + app.getString(R.string.app_name) + "！"))
        assertTrue(text.endsWith(app.getString(R.string.b_private_content_text)))
        val links = (content.text as Spanned).let { s ->
            s.getSpans(0, s.length, ClickableSpan::class.java).map { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() }
        }
        // Compared as a set, so the order of the two links is not checked.
        assertEquals(setOf("《用户协议》", "《隐私政策》"), links.toSet())

        @Suppress("DEPRECATION")
        dialog.onBackPressed()
        idle(Duration.ZERO)
        // Back neither closes the dialog nor replaces it, and the activity keeps running.
        assertTrue(dialog.isShowing)
        assertTrue(shownDialog() === dialog)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun agreeStoresItRunsTheProgressExplainsAndAsksThePermissionsThenStartsMain() {
        val activity = launch()
        click(shownDialog()!!, "同意")
        // The agreement is stored as soon as the button is clicked, before the progress view
        // starts.
        assertTrue(LauncherSP.isAgreementUserDialog())
        assertNull(shownDialog())

        runProgress(activity)

        val explanation = shownDialog()!!
        val shown = texts(explanation.window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("设备权限使用说明", "存储权限使用说明")))
        val request = shadowOf(activity).lastRequestedPermission
        // Both permissions go in one request, phone state first.
        assertEquals(
            listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions.toList()
        )
        // only the system's permission request is started before the answer
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity?.action)

        // the user refuses: MainActivity starts all the same
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        // After a denial, the explanation is dismissed, and the assertion below expects
        // MainActivity to be started as with a grant.
        assertFalse(explanation.isShowing)
        assertStartedMain(activity)
    }

    @Test
    fun disagreeOffersTheConfirmationWhoseRefusalClosesTheApp() {
        val activity = launch()
        click(shownDialog()!!, "不同意")

        val confirm = shownDialog()
        assertTrue(confirm is PolicyUnAgreeDialog)
        assertTrue(texts(confirm!!.window!!.decorView).containsAll(listOf("同意", "不同意，退出App")))

        click(confirm, "不同意，退出App")
        assertTrue(activity.isFinishing)
        // A final refusal stores no agreement and starts no activity.
        assertFalse(LauncherSP.isAgreementUserDialog())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun disagreeThenAgreeGoesOnToMain() {
        val activity = launch()
        val dialog = shownDialog()!!
        click(dialog, "不同意")
        // The agree button on the confirmation counts as the agreement, and it closes the first
        // dialog as well.
        click(shownDialog()!!, "同意")

        assertTrue(LauncherSP.isAgreementUserDialog())
        assertFalse(dialog.isShowing)
        assertNull(shownDialog())
        runProgress(activity)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        assertStartedMain(activity)
    }

    @Test
    fun aSecondLaunchGoesToMainWithoutTheDialog() {
        val first = launch()
        click(shownDialog()!!, "同意")
        runProgress(first)
        // Granting both permissions here means the second launch has nothing to ask for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val request = shadowOf(first).lastRequestedPermission
        first.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        assertStartedMain(first)

        val second = launch()
        // Only the two policy dialogs count here; any other latest dialog is ignored.
        assertNull(shownDialog()?.takeIf { it is PolicyDialog || it is PolicyUnAgreeDialog })
        runProgress(second)
        // No explanation dialog follows the progress view, because the permissions are already
        // granted. MainActivity then starts without a result callback.
        assertNull(shownDialog())
        assertStartedMain(second)
    }

    @Test
    fun eachLinkOpensItsOwnAgreementPage() {
        launch()
        val dialog = shownDialog()!!
        tapLink(dialog, "《用户协议》")
        // Each link starts AgreementActivity with its page's H5 url in the "url" extra.
        assertEquals(H5Urls.userAgreementUrl, openedPage().getStringExtra("url"))
        tapLink(dialog, "《隐私政策》")
        assertEquals(H5Urls.secretAgreementUrl, openedPage().getStringExtra("url"))

        // the same links on the confirmation after a refusal
        click(dialog, "不同意")
        val confirm = shownDialog()!!
        tapLink(confirm, "《用户协议》")
        val userPage = openedPage()
        assertEquals(H5Urls.userAgreementUrl, userPage.getStringExtra("url"))
        tapLink(confirm, "《隐私政策》")
        assertEquals(H5Urls.secretAgreementUrl, openedPage().getStringExtra("url"))

        // the page shows itself although MainActivity does not exist
        val controller = Robolectric.buildActivity(AgreementActivity::class.java, userPage).setup()
        controllers += controller
        idle(Duration.ZERO)
        val page = controller.get().supportFragmentManager.findFragmentById(android.R.id.content)
        assertTrue("shows $page", page is WebOneFragment)
        assertEquals(H5Urls.userAgreementUrl, (page as WebOneFragment).url)
    }
}
