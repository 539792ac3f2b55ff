/*
 * Checks ScaleAnimator's endless shrink-and-grow loop by pausing Robolectric's choreographer and
 * moving the main looper clock by hand, then reading the view's scale at chosen times.
 */
package utils

import android.app.Activity
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScaleAnimatorTest {

    /** Moves the clock on frame by frame (10 ms each), so the endless animation runs only as time passes. */
    private fun advance(millis: Long) {
        repeat((millis / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
    }

    @Test
    fun viewShrinksAndGrowsBackInALoop() {
        // While the choreographer is paused, frames run only when the looper is idled, so the
        // advance calls decide where the animation stands.
        ShadowChoreographer.setPaused(true)
        val view = View(RuntimeEnvironment.getApplication())
        // one cycle: 100 ms wait, 300 ms down to 0.5, 300 ms back to 1, then again
        ScaleAnimator.create(view).setToScale(0.5f).setDelay(100).setDuration(300).play()

        // 420 ms is 20 ms past the low point at 100 + 300 = 400 ms; the 0.05 tolerance allows for
        // the slight growth already under way.
        advance(420)
        assertEquals(0.5f, view.scaleX, 0.05f)
        assertEquals(0.5f, view.scaleY, 0.05f)
        // At 720 ms the view has been back at 1 since 700 ms and is inside the next 100 ms wait.
        advance(300)
        assertEquals(1f, view.scaleX, 0.05f)
        // 1130 ms is 30 ms past the second low point at 1100 ms. This shows the wait repeats on
        // every cycle: without it, the low point would fall at 1000 ms and the view would be well
        // on its way back up.
        advance(410)
        assertEquals(0.5f, view.scaleX, 0.05f)
    }

    @Test
    fun theLoopStopsWhenItsScreenCloses() {
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val view = View(screen.get())
        screen.get().setContentView(view)
        ScaleAnimator.create(view).setToScale(0.5f).setDelay(100).setDuration(300).play()
        advance(420)

        // After the activity is destroyed, the scale must not move at all, hence the zero
        // tolerance. At 420 ms the view is mid-cycle, so a loop that kept running would change it
        // within 350 ms.
        screen.pause().stop().destroy()
        val scale = view.scaleX
        advance(350)
        assertEquals(scale, view.scaleX, 0f)
    }
}
