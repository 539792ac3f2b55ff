package com.zennora.king.netspeed

import android.net.TrafficStats

/**
 * Download speed of the device: bytes received over all networks between two samples, in KB/s.
 */
class SpeedCallback {
    private var lastRxBytes = 0L
    private var lastTime = 0L

    private fun totalRxBytes(): Long {
        val bytes = TrafficStats.getTotalRxBytes()
        // UNSUPPORTED (-1) counts as 0, so the speed then stays 0.
        return if (bytes == TrafficStats.UNSUPPORTED.toLong()) 0L else bytes
    }

    /** Starts a measurement: the next sample counts from now. */
    fun reset() {
        lastRxBytes = totalRxBytes()
        // Monotonic clock in ms, so wall-clock changes don't affect the elapsed time.
        lastTime = System.nanoTime() / 1_000_000
    }

    /** KB/s received since the previous sample (or reset). */
    fun sample(): Long {
        val rxBytes = totalRxBytes()
        val now = System.nanoTime() / 1_000_000
        val elapsed = now - lastTime
        // Example: 1,536,000 bytes in 10,000 ms gives 1,536,000 × 1000 / 1024 / 10,000 = 150 KB/s.
        // A counter that went down, or no elapsed time, gives 0.
        val speed = if (elapsed > 0 && rxBytes >= lastRxBytes) (rxBytes - lastRxBytes) * 1000 / 1024 / elapsed else 0L
        lastRxBytes = rxBytes
        lastTime = now
        return speed
    }
}
