package com.android.sdk.mod

import com.android.sdk.mod.impl.LauncherProgressImpl

/** Look and length of the launcher's progress view (LauncherProgressImpl). */
object ProgressConfig {

    /** Zero or null values keep the look of the progress_load layout. */
    class Style(
        val text: String? = null,
        val textColor: Int = 0,
        val textSize: Float = 0f,
        val progressDrawableRes: Int = 0
    )

    class Builder {
        private var drawableRes = 0

        fun setDrawableRes(drawableRes: Int): Builder {
            this.drawableRes = drawableRes
            return this
        }

        /**
         * Only the drawable is set; the other Style fields keep their defaults, 0 or null, which
         * keep the layout's look.
         */
        internal fun build() = Style(progressDrawableRes = drawableRes)
    }

    /** How long the bar takes from 1 to 100 %, in milliseconds. */
    fun setTimeout(timeMillis: Int) {
        // For example, 3000 fills the bar over 3 seconds.
        LauncherProgressImpl.setDuration(timeMillis)
    }

    fun setConfig(builder: Builder) {
        LauncherProgressImpl.setStyleProvider(builder.build())
    }
}
