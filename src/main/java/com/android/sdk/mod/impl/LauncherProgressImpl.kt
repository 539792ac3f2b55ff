/*
 * Shows a timed progress overlay over an activity's content view, then runs a callback. show
 * either runs the callback at once or inflates and styles the overlay and posts the first tick.
 * The main-looper handler then adds one percent per tick until dismiss stops the ticks, removes
 * the overlay and calls the stored callback. Duration and style live in the companion, so every
 * instance uses the latest values set.
 */
package com.android.sdk.mod.impl

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.android.sdk.mod.R
import com.android.sdk.mod.ProgressConfig
import com.android.sdk.mod.infomation.InformationCenter

import base.common.common.common.log.Logger

internal class LauncherProgressImpl {

    companion object {
        /**
         * Total run time in milliseconds. Each tick waits durationMillis / 100, so the default
         * 3000 gives 30 ms per tick, and zero skips the overlay.
         */
        private var durationMillis: Int = 3000

        /**
         * Optional styling for the views in show; null keeps the layout's own look.
         */
        private var styleProvider: ProgressConfig.Style? = null
        fun setDuration(timeMillis: Int) {
            durationMillis = timeMillis
        }

        fun setStyleProvider(styleProvider: ProgressConfig.Style) {
            this.styleProvider = styleProvider
        }
    }

    private var titleView: AppCompatTextView? = null
    private var contentRoot: ViewGroup? = null
    private var progressView: View? = null
    private var percentView: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    private var progress = 0
    /**
     * Callback stored by show and invoked by dismiss when the overlay ends.
     */
    private var onFinish: () -> Unit = {}

    fun show(mActivity: Activity, callback: () -> Unit) {
        // Runs the callback right away, with no overlay, when the duration is zero or
        // InformationCenter.isChannelUpdate() is false.
        if (durationMillis == 0 || !InformationCenter.isChannelUpdate()) {
            callback()
            Logger.log("渠道已回写，不需要展示进度条")
            return
        }

        this.onFinish = callback
        contentRoot = mActivity.findViewById(android.R.id.content)
        progressView = LayoutInflater.from(mActivity).inflate(R.layout.progress_load, null)
        titleView = progressView?.findViewById(R.id.tvTitle)
        percentView = progressView?.findViewById(R.id.tvProNumb)
        progressBar = progressView?.findViewById(R.id.progressBar)
        // A zero color, size or drawable id keeps the layout default. The style text goes to both
        // views until the first tick overwrites the percent label.
        styleProvider?.let { style ->
            style.text?.let {
                titleView?.text = it
                percentView?.text = it
            }
            if (style.textColor != 0) {
                titleView?.setTextColor(style.textColor)
                percentView?.setTextColor(style.textColor)
            }
            if (style.textSize != 0f) {
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize)
                percentView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize)
            }
            if (style.progressDrawableRes != 0) {
                progressBar?.progressDrawable = ContextCompat.getDrawable(mActivity, style.progressDrawableRes)
            }
        }
        contentRoot?.removeView(progressView)
        contentRoot?.addView(progressView)
        handler.sendEmptyMessage(101)
    }

    /**
     * 主线程Handler：每条消息推进1%，进度到100或渠道已回写时结束进度条。
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 101) {
                // progress is never reset, so a second show on the same instance resumes from its
                // last value.
                progress++
                progressBar?.progress = progress
                if (progress < 100) {
                    // Ends the run early as soon as the channel check turns false mid-run.
                    if (InformationCenter.isChannelUpdate()) {
                        this.sendEmptyMessageDelayed(101, (durationMillis / 100).toLong())
                    } else {
                        Logger.log("渠道已回写，提前结束进度条")
                        dismiss(this)
                    }
                } else {
                    dismiss(this)
                }
                // This also runs after dismiss, so the label shows the final value, such as 100%.
                percentView?.text = "$progress%"
            }
        }
    }

    private fun dismiss(handler: Handler) {
        // Clears pending ticks so no increments fire after the overlay is removed.
        handler.removeMessages(101)
        progressView?.let {
            contentRoot?.removeView(it)
        }
        onFinish()
    }
}
