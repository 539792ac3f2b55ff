package app.sdk.core.internal.impl.monitor

import app.startup.ActivityTracker

/**
 * The launch timing armed by the start flow: stop() drops a pending cold or warm launch time, so no
 * launch report follows.
 */
object StartupMonitor {
    fun stop() {
        // 0 means no pending launch time, for both the cold and the warm start.
        ActivityTracker.setColdLaunchTime(0L)
        ActivityTracker.setWarmLaunchTime(0L)
    }
}
