/*
 * Creates views by class name with a LayoutInflater bound to the given context. Names are either
 * fully qualified or bare framework widget names. Below API level O, the constructor reads the
 * inflater's constructor argument array through reflection. createView fills that array's first
 * slot with the inflater's context when it is empty, then delegates to LayoutInflater.createView.
 * Class lookup and inflation failures are swallowed, so callers get null and must fall back
 * themselves.
 */
package com.zm.lib.skinmanager.Views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public final class ViewInflater {
    private LayoutInflater inflater;
    private Object[] constructorArgs;
    private boolean canReuseArgs;
    /**
     * Tried in this order for a bare name, and the first success wins; for example, "WebView"
     * fails under android.widget. and then succeeds under android.webkit.
     */
    private static final String[] classPrefixes = {
            "android.widget.",
            "android.webkit.",
            "android.app.",
            "android.view."
    };


    public ViewInflater(Context context) {
        this.inflater = LayoutInflater.from(context);
        int sdkVersion = Build.VERSION.SDK_INT;
        // On O and later, or if reflection fails, canReuseArgs stays false, so createView skips
        // the slot fill.
        if(sdkVersion < Build.VERSION_CODES.O) {
            try {
                Field consArgsField = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                consArgsField.setAccessible(true);
                this.constructorArgs = (Object[]) consArgsField.get(this.inflater);
                this.canReuseArgs = this.constructorArgs != null;
            }catch (Exception e) {
                this.canReuseArgs = false;
            }
        }
    }

    @Nullable
    public View createView(String name, AttributeSet attrs) {
        // A context already in slot 0 is kept. If the inflater has no context, null is returned
        // before any creation attempt.
        if(this.canReuseArgs && this.constructorArgs != null && this.constructorArgs[0] == null) {
            Context context = this.inflater.getContext();
            if(context == null) {
                return null;
            }
            constructorArgs[0] = this.inflater.getContext();
        }
        View view = null;
        // A dotted name is passed with a null prefix, so it is loaded exactly as written.
        if(name.contains(".")) {//引用包名，说明是自定义控件
            try {
                view = inflater.createView(name, null, attrs);
            }catch(ClassNotFoundException | InflateException ignored) {
            }
        }else {
            for (String prefix : classPrefixes) {
                try {
                    view = this.inflater.createView(name, prefix,attrs);
                    if(view != null) {
                        break;
                    }
                }catch (ClassNotFoundException | InflateException ignored) {
                }
            }
        }
        return view;
    }
}
