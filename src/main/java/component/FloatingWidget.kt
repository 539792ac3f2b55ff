/*
 * Builder keeps only the application context, so the widget holds no activity. show() adds a 48dp
 * icon on the screen's right edge, vertically centred. It returns early when the icon is already
 * shown or overlay permission is missing. The view field records whether the icon is in the window
 * manager, so show() and dismiss() can each be called repeatedly.
 */
package component

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

/**
 * A small floating icon (the app's icon) over other apps, shown in a system overlay window; it
 * needs the "display over other apps" permission, without which show() does nothing.
 */
class FloatingWidget private constructor(private val context: Context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var view: ImageView? = null

    class Builder {
        private var context: Context? = null

        fun setContext(context: Context): Builder {
            this.context = context.applicationContext
            return this
        }

        /**
         * Throws IllegalArgumentException with "context not set" when setContext was never called.
         */
        fun build(): FloatingWidget = FloatingWidget(requireNotNull(context) { "context not set" })
    }

    fun show() {
        if (view != null) return
        // Before API 23 the overlay permission is granted at install, so it is checked only from M
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) return
        val icon = ImageView(context)
        icon.setImageDrawable(context.applicationInfo.loadIcon(context.packageManager))
        // Converts 48dp to pixels; for example, at density 2.0 this gives 96 px per side.
        val size = (48 * context.resources.displayMetrics.density).toInt()
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            size, size, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        windowManager.addView(icon, params)
        view = icon
    }

    fun dismiss() {
        // Clearing view afterwards lets a later show() add the icon again.
        view?.let { windowManager.removeView(it) }
        view = null
    }
}
