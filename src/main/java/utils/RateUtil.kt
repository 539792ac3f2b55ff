package utils

import kotlin.random.Random

/**
 * nextLong's upper bound is exclusive, so 500 gives at most 499.
 */
object RateUtil {
    /**
     * A random delay of 100-499 ms between two progress reports of a simulated download.
     */
    fun getRandom(): Long = Random.nextLong(100, 500)
}
