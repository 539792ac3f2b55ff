package com.lib.common.util

/**
 * Named dialog pools; a pool is created on first use and destroyed when removed.
 */
object DialogPoolManager {
    private val pools = HashMap<String, DialogPool>()

    /**
     * Synchronized because getOrPut on a HashMap is not atomic.
     */
    @Synchronized
    fun getPool(name: String): DialogPool = pools.getOrPut(name) { DialogPool() }

    @Synchronized
    fun removePool(name: String) {
        // An unknown name does nothing.
        pools.remove(name)?.destroy()
    }
}
