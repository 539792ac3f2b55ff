// Stand-in for PrivacySentry's hook-sentry ReflectUtils (JitPack only): a plain reflective method call.
package com.yl.lib.sentry.hook.util

class ReflectUtils {
    object Utils {
        @JvmStatic
        fun invokeMethod(target: Any, methodName: String, parameterTypes: Array<Class<*>>, args: Array<Any>): Any? {
            var type: Class<*>? = target.javaClass
            while (type != null) {
                try {
                    val method = type.getDeclaredMethod(methodName, *parameterTypes)
                    method.isAccessible = true
                    return method.invoke(target, *args)
                } catch (e: NoSuchMethodException) {
                    type = type.superclass
                }
            }
            throw NoSuchMethodException(methodName)
        }
    }
}
