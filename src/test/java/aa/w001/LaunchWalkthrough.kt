/*
 * Runs the app's cold start under Robolectric as a narrated session rather than a check. It starts
 * the launcher activity, taps the agree text, answers the permission request as granted, then
 * samples the main activity every 500 ms. screen gathers the shown TextView texts of the window
 * and of any showing dialogs. show prints them only when they differ from the last print. tap
 * clicks a shown TextView whose text matches exactly, then runs the main looper. The only failures
 * come from the error calls when a step finds nothing.
 */
package aa.w001

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.sdk.SdkTestSupport
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Not part of `mvn -B test` (its name is no test name): `mvn -B test -Dtest=LaunchWalkthrough`
 * starts the app from its launcher as a phone would, plays the user (agree, answer the permission
 * request) and prints the visible texts of each screen as it changes.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchWalkthrough {

    /**
     * Starts empty, so a first screen with no visible text prints nothing.
     */
    private var last: List<String> = emptyList()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Walks depth-first in child order. A view that is not shown drops its whole subtree, because
     * isShown is tested before the type, and blank texts are skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The activity's window and, on top, the dialogs it shows. */
    private fun screen(activity: Activity): List<String> =
        texts(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }
            .flatMap { texts(it.window!!.decorView) }

    private fun show(title: String, activity: Activity) {
        val now = screen(activity)
        if (now == last) return
        last = now
        println("\n=== $title (${activity.javaClass.simpleName}) ===")
        now.forEach { println("  $it") }
    }

    private fun tap(activity: Activity, text: String) {
        // Dialogs come before the activity's window, so a text found in both resolves to the
        // dialog's copy, which is the one on top.
        val views = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView } + activity.window.decorView
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text && view.isShown -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val target = views.firstNotNullOfOrNull { find(it) } ?: error("no \"$text\" on the screen")
        println("\n>>> the user taps \"$text\"")
        target.performClick()
        // Runs the main-looper tasks the click posted, so the next show sees their effect.
        idle(0)
    }

    @Test
    fun walkThroughTheStart() {
        SdkTestSupport.startProviders()
        BackendServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println(">>> the launcher starts ${launch.component?.className} (application ${app.javaClass.name})")
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        idle(0)
        show("Agreement dialog", splash)

        tap(splash, "同意")
        show("Progress", splash)
        // Idles past the progress view's 3000 ms run, which ends in the permission explanation.
        idle(3100)
        show("Permission explanation", splash)

        val request = shadowOf(splash).lastRequestedPermission
        // This is null when nothing was requested; the walkthrough then goes straight to the
        // started activity.
        if (request != null) {
            println("\n>>> the system asks for ${request.requestedPermissions.joinToString()}; the user allows")
            splash.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            )
        }
        val next = shadowOf(splash).nextStartedActivity ?: error("the splash started nothing")
        println("\n>>> ${splash.javaClass.simpleName} starts ${next.component?.className} and finishes: ${splash.isFinishing}")
        @Suppress("UNCHECKED_CAST")
        ShellTestSupport.releaseEarlierPages()
        // Builds the main activity from the very intent the splash started. Before that,
        // releaseEarlierPages unhooks the shared LiveData observers.
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        // Takes 21 samples covering 0 to 10000 ms of main-looper time.
        for (step in 0..20) {
            show("Main screen after ${step * 500} ms", main)
            idle(500)
        }
    }
}
