package com.lib.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Window look of the pages: content drawn behind a transparent status bar.
 */
object WindowStyle {

    /** Transparent status bar with the content laid out behind it. */
    fun setupWindow(activity: Activity) {
        val window = activity.window
        // Lets the content lay out behind the system bars; otherwise the transparent status bar
        // would have nothing drawn under it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Keeps the content clear of the navigation bar at the bottom. */
    fun setupInsets(activity: Activity) {
        // No content view means nothing to pad, so no listener is set.
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(content) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Top padding stays 0 so the content still runs behind the status bar; only the
            // navigation bar edges are padded.
            view.setPadding(bars.left, 0, bars.right, bars.bottom)
            // Returned unconsumed so child views still get the insets.
            insets
        }
        // Forces a new insets pass, so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(content)
    }

    /** Dark status bar icons on a light background when [light] is true. */
    fun setLightStatus(activity: Activity, light: Boolean) {
        val window = activity.window
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
    }
}
