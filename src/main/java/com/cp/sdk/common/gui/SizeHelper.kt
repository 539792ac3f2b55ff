package com.cp.sdk.common.gui

import android.content.Context

/**
 * Sizes given for a 360-unit-wide design, scaled to the screen's width in pixels. prepare() reads
 * the screen first; a positive size never scales below one pixel.
 */
object SizeHelper {
    private const val DESIGN_WIDTH = 360f
    /**
     * Before prepare(), the scale is 1 and sizes pass through unchanged.
     */
    private var screenWidth = DESIGN_WIDTH

    fun prepare(context: Context) {
        val metrics = context.resources.displayMetrics
        // The shorter side is used, so landscape scales like portrait.
        screenWidth = minOf(metrics.widthPixels, metrics.heightPixels).toFloat()
    }

    fun fromPxWidth(size: Int): Int {
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 on a 1080-px screen gives 30. Size 1 on
        // a 100-px screen gives 0, raised to 1 below.
        val scaled = (size * screenWidth / DESIGN_WIDTH + 0.5f).toInt()
        return if (size > 0 && scaled < 1) 1 else scaled
    }
}
