package com.lib.common.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the splash page's background work on one thread; stop() drops what is left.
 */
class SplashTask {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(task: Runnable) {
        // After stop(), new tasks are dropped silently.
        if (!executor.isShutdown) {
            executor.execute(task)
        }
    }

    fun stop() {
        // Interrupts the running task and discards the queued ones.
        executor.shutdownNow()
    }
}
