/*
 * Exercises the private ActivityManagerProxy invocation handler inside AmsHookUtils, built by
 * reflection around a local Manager. A call to reportSizeConfigurations that throws
 * IllegalArgumentException runs exactly once and then returns null. A SecurityException from
 * another method reaches the caller as itself, not wrapped.
 */
package com.lib.common.util

import java.lang.reflect.InvocationHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AmsHookUtilsTest {
    /**
     * Target for the proxy whose two methods both throw. reports counts how often the proxy really
     * called through.
     */
    class Manager {
        var reports = 0
        fun reportSizeConfigurations() {
            reports++
            throw IllegalArgumentException("bad sizes")
        }

        fun getTasks(): Int = throw SecurityException("denied")
    }

    @Test
    fun theProxySwallowsAFailedSizeReportOnceAndPassesOnOtherErrorsUnwrapped() {
        val manager = Manager()
        // The nested handler is looked up by its binary name and its constructor is made
        // accessible, because the class cannot be reached from the test.
        val proxy = Class.forName("com.lib.common.util.AmsHookUtils\$ActivityManagerProxy")
            .getDeclaredConstructor(Any::class.java).apply { isAccessible = true }
            .newInstance(manager) as InvocationHandler
        assertNull(proxy.invoke(null, Manager::class.java.getMethod("reportSizeConfigurations"), null))
        assertEquals(1, manager.reports)
        assertThrows(SecurityException::class.java) {
            proxy.invoke(null, Manager::class.java.getMethod("getTasks"), null)
        }
    }
}
