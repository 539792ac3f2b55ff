package app.sdk

import aa.w001.ShellTestSupport
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.TextView
import app.startup.ActivityTracker
import backend.BackendServer
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.umeng.analytics.MobclickAgent
import org.json.JSONArray
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.ExecutorService

/**
 * What the SDK tests share: the once-per-process state of the SDK set back (each test is a new process
 * to the app), the app's own start (the launcher activity, the agreement dialog) and waiting for the
 * background sends.
 */
object SdkTestSupport {

    /**
     * Lets the device registration and the reports started so far finish, and hands their answers
     * to the main thread, so that none lands in the next test's application.
     */
    fun settle() {
        // An empty task is submitted and waited on. When the executor runs its tasks one at a
        // time, everything queued before it is done once get() returns.
        for (className in listOf("selviria.device.DeviceRepository", "com.android.sdk.report.ReportSdk")) {
            (field(className, "executor").get(null) as ExecutorService).submit {}.get()
        }
        // The answers those tasks posted to the main looper are run here, inside this test.
        idle()
    }

    /**
     * The per-process singletons of the SDK and its stand-ins, as a fresh process has them; the
     * background work of an earlier start is let finish first.
     */
    fun resetProcessState() {
        // This must come first: a send still running could otherwise write into the fields set
        // back below.
        settle()
        // The providers start before the SDK fields are set, as the platform starts them before
        // the application.
        startProviders()
        setStatic("selviria.device.DeviceIdentifier", mapOf(
            "initialized" to false, "uniqueDeviceId" to "", "channelId" to "", "appId" to "",
            "controller" to null, "blackDeviceController" to null, "checkEnabled" to false,
            "simOperatorRequested" to false, "deviceIdRequested" to false, "imeiRequested" to false,
            "slot0ImeiRequested" to false, "slot1ImeiRequested" to false, "androidIdRequested" to false,
            "ssidRequested" to false
        ))
        setStatic("selviria.device.DeviceCache", mapOf("initialized" to false))
        setStatic(AppsFlyerLib::class.java.name, mapOf("instance" to null))
        setStatic("com.android.sdk.report.ReportSdk", mapOf("startedFor" to null))
        setStatic("app.sdk.SdkStarter", mapOf("startedFor" to null, "pushStartedFor" to null))
        (field("com.android.sdk.report.ReportSdk", "held").get(null) as MutableList<*>).clear()
        (field("helpers.EventTracker", "collected").get(null) as MutableList<*>).clear()
        setStatic("com.android.sdk.mod.manager.CCJob", mapOf("on" to true))
        MobclickAgent.calls.clear()
        // Both flags go back to false, as before any agreement; SdkStarterTest asserts false
        // before its tap.
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setAdvertiserIDCollectionEnabled(false)
        // The tracker's counters and launch times go back to their starting values.
        ActivityTracker.count = 0
        ActivityTracker.activityStartTimes.clear()
        ActivityTracker.mainTaskId = -100
        ActivityTracker.coldLaunchTime = 0
        ActivityTracker.warmLaunchTime = 0
    }

    /**
     * The platform starts the manifest's providers with the process, before the application; Robolectric
     * creates one only when its authority is first used. facebook-core's provider starts the Facebook SDK.
     */
    fun startProviders() {
        // The provider is registered under this authority.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.google.wifi.FacebookInitProvider")
    }

    /**
     * These are private fields, so isAccessible is needed; get and set with null reach static
     * fields.
     */
    private fun field(className: String, name: String) =
        Class.forName(className).getDeclaredField(name).apply { isAccessible = true }

    private fun setStatic(className: String, values: Map<String, Any?>) {
        values.forEach { (name, value) -> field(className, name).set(null, value) }
    }

    /** Starts the activity the manifest declares as launcher, as the home screen does. */
    fun launch(controllers: MutableList<ActivityController<*>>): Activity {
        val app = RuntimeEnvironment.getApplication()
        // This throws if the manifest declares no launcher activity.
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        ShellTestSupport.releaseEarlierPages()
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers += controller
        // Posts made during the start run before the caller looks at the activity.
        idle()
        return controller.get()
    }

    /**
     * The report records the server got: ReportSdk sends them in batches (udi, qid, ver and the list of
     * records); each record here with its batch's fields.
     */
    fun reportRecords(): List<Map<String, String>> = BackendServer.reports.flatMap { report ->
        val list = JSONArray(report.params["list"] ?: return@flatMap emptyList())
        (0 until list.length()).map { i ->
            val record = list.getJSONObject(i)
            // The batch fields without "list" are merged with the record's own fields, and a
            // record key wins over a batch key of the same name. For example, batch {udi, qid,
            // ver} with record {en: "alive", sub_en: "launch"} gives {udi, qid, ver, en, sub_en}.
            // A batch without "list" adds no records.
            report.params - "list" + record.keys().asSequence().associateWith { record.get(it).toString() }
        }
    }

    /**
     * Only the latest created dialog is looked at, and a dismissed one counts as none.
     */
    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Taps the button of [text] in the dialog shown. */
    fun click(text: String) {
        val dialog = shownDialog()
        assertNotNull("no dialog shown", dialog)
        // The first TextView whose text equals [text] exactly is used, searched depth-first from
        // the decor view.
        val button = find(dialog!!.window!!.decorView) { it is TextView && it.text.toString() == text }
        assertNotNull("no \"$text\" in the dialog", button)
        button!!.performClick()
        idle()
    }

    /** The launcher and the user's agreement in its privacy dialog. */
    fun launchAndAgree(controllers: MutableList<ActivityController<*>>): Activity {
        val activity = launch(controllers)
        click("同意")
        return activity
    }

    /** A GET request of a web view's page ([mainFrame]) or of one of its parts. */
    fun webRequest(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * This is a depth-first, pre-order search: the view itself is checked, then each child's
     * subtree in order. The first match is returned, or null when there is none.
     */
    fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    fun idle() {
        // This runs only the tasks due now; the looper clock does not advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO)
    }

    /** Runs the main looper while the background sends go on, until [done] or 10 s. */
    fun waitUntil(message: String, done: () -> Boolean) {
        // The deadline is wall-clock time, because the background sends run in real time.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $message")
            // Each round moves the looper clock by 50 ms so that delayed posts come due, and
            // sleeps 50 ms so that the background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}
