/*
 * Runs an endless pulse on a view, scaling it from fromScale to toScale and back, with a pause
 * before each shrink. The fluent setters must be called before play(), which reads the values
 * once; later setter calls do not change a loop that is already running. The nested listener
 * restarts the set whenever it ends unless it was cancelled. The attach-state listener cancels the
 * loop on detach and starts it again on reattach.
 */
package utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class ScaleAnimator private constructor(private val target: View) {

  /**
   * With the defaults, each cycle is a 600 ms pause, a 500 ms shrink from 1 to 0.8 and a 500 ms
   * return to 1, about 1600 ms in all.
   */
  private var fromScale = 1f
  private var toScale = .8f
  private var duration = 500L
  private var delay = 600L
  fun setFromScale(fromScale: Float): ScaleAnimator {
    this.fromScale = fromScale
    return this
  }

  fun setDelay(delay: Long): ScaleAnimator {
    this.delay = delay
    return this
  }

  fun setDuration(duration: Long): ScaleAnimator {
    this.duration = duration
    return this
  }

  fun setToScale(toScale: Float): ScaleAnimator {
    this.toScale = toScale
    return this
  }
  fun play() {
    val scaleXholderAnim1 = PropertyValuesHolder.ofFloat("scaleX", fromScale, toScale)
    val scaleYholderAnim1 = PropertyValuesHolder.ofFloat("scaleY", fromScale, toScale)
    val scaleXholderAnim2 = PropertyValuesHolder.ofFloat("scaleX", toScale, fromScale)
    val scaleYholderAnim2 = PropertyValuesHolder.ofFloat("scaleY", toScale, fromScale)
    val animOfVH = ObjectAnimator.ofPropertyValuesHolder(target, scaleXholderAnim1, scaleYholderAnim1)
    // The delay is set only on the shrink step, so the view rests at fromScale before every cycle,
    // including each restart.
    animOfVH.startDelay = delay
    animOfVH.duration = duration
    animOfVH.interpolator = AccelerateDecelerateInterpolator()
    val animOfVH2 = ObjectAnimator.ofPropertyValuesHolder(target, scaleXholderAnim2, scaleYholderAnim2)
    animOfVH2.duration = duration
    animOfVH2.interpolator = AccelerateDecelerateInterpolator()
    // Each play() call starts another independent looping set on the same view. The loop is
    // cancelled when the view leaves its window (its screen closes) and starts again if it returns.
    var set = AnimatorSet()
    set.playSequentially(animOfVH, animOfVH2)
    set.addListener(AnimationLoopListener())
    target.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {
        // The isStarted check keeps a reattach from restarting a set that is still running.
        if (!set.isStarted) set.start()
      }

      override fun onViewDetachedFromWindow(v: View) = set.cancel()
    })
    set.start()
  }

  class AnimationLoopListener : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    private var cancelled = false

    // Restarts the finished set so the scaling keeps looping
    override fun onAnimationEnd(animation: Animator) {
      if (!cancelled) animation.start()
    }

    /**
     * cancel() calls onAnimationCancel before onAnimationEnd, so setting this flag first stops
     * onAnimationEnd from restarting the set.
     */
    override fun onAnimationCancel(animation: Animator) { cancelled = true }
    /**
     * Clearing the flag on start lets a set restarted after reattach go back to looping.
     */
    override fun onAnimationStart(animation: Animator) { cancelled = false }
  }

  companion object {
    /**
     * The constructor is private, so this factory is the only way to create an instance.
     */
    fun create(target: View): ScaleAnimator = ScaleAnimator(target = target)
  }

}
