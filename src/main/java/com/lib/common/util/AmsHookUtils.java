/*
 * On Android P only, swaps the IActivityManager instance cached in ActivityManager's static
 * singleton for a dynamic proxy. hookActivityManager reads the singleton by reflection, fetches
 * the current instance through the superclass's get method, then overwrites the superclass field
 * mInstance with a proxy built by ActivityManagerProxy. The proxy forwards every call to the real
 * instance: reportSizeConfigurations failures are logged and answered with null, while other
 * methods rethrow the real cause. Any failure while hooking is caught and logged, so the caller
 * never sees it.
 */
package com.lib.common.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class AmsHookUtils {
    static void log(String message){
        trace(message);
    }

    /**
     * 在 Android P 上用动态代理替换 IActivityManager 实例，拦截 reportSizeConfigurations 调用
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void hookActivityManager() {
        // The check is an exact match, so versions both below and above P return here untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            trace("not hook,"+"only adapter Android P");
            return;
        }
        try {
            //动态代理 hook ActivityManager
            Field singletonField = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
            singletonField.setAccessible(true);
            // The field is static, so it is read with a null receiver.
            Object singleton = singletonField.get(null);
            trace("hook " + singleton.getClass().getName());


            // Android P 中IActivityManagerSingleton继承自Singleton<IActivityManager>
            Class<?> singletonTypeClass = singleton.getClass().getSuperclass();
            trace("hook " + singletonTypeClass.getName());
            // get and mInstance are looked up on the superclass because getDeclaredMethod and
            // getDeclaredField only find members declared on that exact class.
            Method singletonTypeClassGetMethod = singletonTypeClass.getDeclaredMethod("get");
            // The real instance is taken before mInstance is replaced so the proxy has a target to
            // forward to.
            Object mIActivityManagerObj = singletonTypeClassGetMethod.invoke(singleton);
            Field mIActivityManager = singletonTypeClass.getDeclaredField("mInstance");
            mIActivityManager.setAccessible(true);
            trace("hook " + mIActivityManagerObj.getClass().getName());
            // If createProxy returned null because the interface class could not be loaded, null
            // is written into mInstance.
            mIActivityManager.set(singleton, new ActivityManagerProxy(mIActivityManagerObj).createProxy());
        } catch (Throwable e) {
            e.printStackTrace();
            trace(" hook " + e.getCause() + ":" + e.getMessage());
        }

    }

    private static class ActivityManagerProxy implements InvocationHandler {
        private Object target;
        public ActivityManagerProxy(Object target){
            this.target = target;
        }
        public Object createProxy(){
            Object proxy = null;
            try {
                // The proxy implements only IActivityManager, loaded by name, and is defined in
                // the target's class loader.
                proxy = Proxy.newProxyInstance(target.getClass().getClassLoader(),
                        new Class[]{Class.forName ("android.app.IActivityManager")}, this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                log("AMSProxy bindProxy "+e.getCause()+":"+e.getMessage());
            }
            return proxy;
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // reportSizeConfigurations exceptions are logged and swallowed; the void call then
            // returns null.
            if(TextUtils.equals("reportSizeConfigurations",method.getName())) {
                try {
                    log("AMSProxy hook "+method.getName());
                    return method.invoke(target, args);
                } catch (Throwable e) {
                    log("AMSProxy "+e.getCause() +":"+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
            // All other methods pass straight through to the real manager, which rethrows its own
            // exceptions unwrapped.
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Only InvocationTargetException is unwrapped; reflection errors such as
                // IllegalAccessException leave invoke as they are.
                throw e.getCause();
            }
        }
    }

    private static void trace(String msg) {
    }
}
