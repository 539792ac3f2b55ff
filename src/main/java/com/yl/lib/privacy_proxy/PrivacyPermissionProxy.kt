/*
 * Logs every runtime-permission request that reaches it to the file printer, then forwards the
 * request unchanged. The nested Proxy object holds two static entry points, both annotated as
 * proxies for requestPermissions calls: one for the virtual-call form and one for the super-call
 * form, told apart by opcode 182 (INVOKEVIRTUAL) and 183 (INVOKESPECIAL). Each logs the receiver
 * class and the permission list, then, from API 23 on, calls requestPermissions on the receiver.
 */
package com.yl.lib.privacy_proxy

import android.app.Activity
import android.os.Build
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.yl.lib.privacy_annotation.PrivacyClassProxy
import com.yl.lib.privacy_annotation.PrivacyMethodProxy
import com.yl.lib.sentry.hook.util.PrivacyProxyUtil
import com.yl.lib.sentry.hook.util.ReflectUtils
import java.util.Arrays

@Keep
class PrivacyPermissionProxy {
    @Keep
    @PrivacyClassProxy
    object Proxy {
        @PrivacyMethodProxy(
            originalClass = Any::class, originalMethod = "requestPermissions"
            , originalOpcode = 182, ignoreClass = true
        )
        @JvmStatic
        fun requestPermissions(any: Any, permissions: Array<String>, requestCode: Int) {
            PrivacyProxyUtil.Util.doFilePrinter("requestPermissions", "${any.javaClass.name}-INVOKEVIRTUAL-请求权限，权限列表："+Arrays.toString(permissions))
            // Below API 23 (Marshmallow) nothing is forwarded, so the request is logged but never
            // made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (any is Activity) {
                    any.requestPermissions(permissions, requestCode)
                } else if (any is Fragment) {
                    any.requestPermissions(permissions, requestCode)
                } else {
                    // Receivers that are neither an Activity nor an androidx Fragment are reached
                    // by reflection, which looks up requestPermissions(String[], int) by name.
                    ReflectUtils.Utils.invokeMethod(
                        any, "requestPermissions", arrayOf(
                            Array<String>::class.java, Int::class.java
                        ), arrayOf(permissions, requestCode)
                    )
                }
            }
        }

        @PrivacyMethodProxy(
            originalClass = Any::class, originalMethod = "requestPermissions"
            , originalOpcode = 183, ignoreClass = true
        )
        @JvmStatic
        fun requestPermissionsSuper(
            obj: Any,
            permissions: Array<String>,
            requestCode: Int
        ) {
            PrivacyProxyUtil.Util.doFilePrinter("requestPermissions", "${obj.javaClass.name}-INVOKESPECIAL-请求权限，权限列表："+Arrays.toString(permissions))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ReflectUtils.Utils.invokeMethod(
                    obj, "requestPermissions", arrayOf(
                        Array<String>::class.java, Int::class.java
                    ), arrayOf(permissions, requestCode)
                )
            }
        }

    }

}
