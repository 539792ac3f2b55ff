/*
 * Records itself as the front activity, lets the routed fragment on top handle keys and back
 * first, and switches an immersive status bar while remembering the previous look. currentActivity
 * is set on create and resume, and it is cleared on destroy only if it still points at this
 * activity. The companion's accessors all read it; the non-null ones throw when none is set.
 */
package com.lib.common

import android.app.Application
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.lib.common.router.RouteNavigator
import com.lib.common.util.ToastUtils

/**
 * Host of the routed fragments: its router shows them in android.R.id.content, back and key
 * presses go to the fragment on top first. The companion tracks the activity in front.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Made with this activity when the field is initialised. Back reaches the platform only when
     * this is null.
     */
    var mRouter: RouteNavigator? = RouteNavigator(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so anything that call triggers already finds this activity.
        currentActivity = this
        super.onCreate(savedInstanceState)
        // The router is told of the change first, and currentFragment is read only afterwards.
        // That way the fragment notified is the one the router reports after the change.
        supportFragmentManager.addOnBackStackChangedListener {
            mRouter?.onBackStackChanged()
            (mRouter?.currentFragment as? BaseFragment)?.onBackStackChanged()
        }
    }

    override fun onResume() {
        // An activity that was behind becomes the front one again when it resumes.
        currentActivity = this
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Another activity may already have taken the slot, and clearing only this activity's own
        // entry keeps that one.
        if (currentActivity === this) {
            currentActivity = null
        }
    }

    /**
     * The status bar colour and light-icon flag from before immersion; null while the status bar
     * is not immersive.
     */
    private var plainStatusBar: Pair<Int, Boolean>? = null

    /**
     * Immersive status bar for a page: transparent, drawn over by the content, dark icons. Turning
     * it off gives the status bar back the colour and icons it had before.
     */
    fun initImmersionBar(immersive: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (immersive) {
            // Saved only on the first switch, so a repeated immersive call does not store the
            // immersive look as the plain one.
            if (plainStatusBar == null) {
                plainStatusBar = window.statusBarColor to controller.isAppearanceLightStatusBars
            }
            WindowStyle.setupWindow(this)
            WindowStyle.setLightStatus(this, true)
        } else {
            // If nothing was saved because the bar was never immersive, nothing is changed.
            plainStatusBar?.let { (color, light) ->
                window.statusBarColor = color
                controller.isAppearanceLightStatusBars = light
            }
            plainStatusBar = null
        }
    }

    fun toast(message: String, duration: Int) {
        ToastUtils.toast(message, duration, this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val top = mRouter?.currentFragment
        // The top fragment may consume any key; otherwise the platform handles it.
        if (top is BaseFragment && top.onKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val top = mRouter?.currentFragment
        // Back is offered to the fragment twice: first as a KEYCODE_BACK key with a null event,
        // then as onBackPressed. Either one returning true ends the handling here.
        if (top is BaseFragment && (top.onKeyDown(KeyEvent.KEYCODE_BACK, null) || top.onBackPressed())) {
            return
        }
        val router = mRouter
        // Whenever a router exists, back is left to router.back(). The platform's back runs only
        // when there is no router.
        if (router != null) {
            router.back()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Java sees this getter as peekCurrentActivity, so it does not clash with the
         * getCurrentActivity() function below.
         */
        @get:JvmName("peekCurrentActivity")
        var currentActivity: BaseActivity? = null
            private set

        /**
         * These nullable accessors return null when no activity is in front. getCurrentActivity
         * and the accessors built on it throw IllegalStateException instead.
         */
        fun currentActivity(): BaseActivity? = currentActivity

        fun currentActivityOrNull(): BaseActivity? = currentActivity

        fun currentAppCompatActivity(): AppCompatActivity? = currentActivity

        fun getCurrentActivity(): BaseActivity =
            currentActivity ?: throw IllegalStateException("no activity in front")

        fun current(): BaseActivity = getCurrentActivity()

        fun topActivity(): BaseActivity = getCurrentActivity()

        val activity: BaseActivity
            get() = getCurrentActivity()

        /** The fragment on top of the front activity's router. */
        val lastFragment: Fragment
            get() = getCurrentActivity().mRouter?.currentFragment
                ?: throw IllegalStateException("no fragment in front")

        /**
         * Set by BaseApplication.attachBaseContext.
         */
        fun app(): Application = BaseApplication.app
    }
}
