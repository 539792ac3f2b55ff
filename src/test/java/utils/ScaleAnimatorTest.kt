package utils

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScaleAnimatorTest {

    @Test
    fun viewShrinksAndGrowsBackInALoop() {
        val view = View(RuntimeEnvironment.getApplication())
        ScaleAnimator.create(view).setToScale(0.5f).setDelay(100).setDuration(200).play()
        val looper = shadowOf(Looper.getMainLooper())

        looper.idleFor(Duration.ofMillis(310))
        assertEquals(0.5f, view.scaleX, 0.05f)
        assertEquals(0.5f, view.scaleY, 0.05f)
        looper.idleFor(Duration.ofMillis(210))
        assertEquals(1f, view.scaleX, 0.05f)
        looper.idleFor(Duration.ofMillis(310))
        assertEquals(0.5f, view.scaleX, 0.05f)
    }
}
