package com.zennora.king.netspeed

import android.content.Context
import android.os.Handler
import java.util.Timer
import java.util.TimerTask

/**
 * After the delay, every period samples the download speed and posts it to the handler: what
 * MSG_NET_SPEED, obj the speed in KB/s as a bare integer string ("153").
 */
class NetSpeedTimer(
    private val context: Context?,
    private val speedCallback: SpeedCallback,
    private val handler: Handler
) {
    companion object {
        const val MSG_NET_SPEED = 101010
    }

    private var delay = 1000L
    private var period = 1000L
    private var timer: Timer? = null

    /**
     * A new delay or period applies only from the next start().
     */
    fun setDelay(delay: Long): NetSpeedTimer {
        this.delay = delay
        return this
    }

    fun setPeriod(period: Long): NetSpeedTimer {
        this.period = period
        return this
    }

    fun start() {
        // Safe to call again: a running timer is cancelled first, and the baseline is reset so the
        // first sample counts from now.
        stop()
        speedCallback.reset()
        // Daemon thread, so the timer never keeps the process alive; sendMessage hands each sample
        // to the handler's thread.
        timer = Timer("net-speed", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    val message = handler.obtainMessage(MSG_NET_SPEED, speedCallback.sample().toString())
                    handler.sendMessage(message)
                }
            }, delay, period)
        }
    }

    fun stop() {
        // A cancelled Timer cannot be reused, so start() always creates a new one.
        timer?.cancel()
        timer = null
    }
}
