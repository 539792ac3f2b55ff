/*
 * Stores one boolean flag in private SharedPreferences. isEnabled reads it with true as the
 * default, so it stays true until setEnabled(false) is called. setEnabled writes asynchronously
 * with apply, so the value is not yet on disk when the method returns.
 */
package com.zm.lib.skinmanager.Views;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SkinPrefs {
    private static final String PREFS_NAME = "CLSkinManager";
    private static final String KEY_ENABLE = "enable";

    public static boolean isEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_ENABLE, true);
    }
    public static void setEnabled(Context context, boolean isEnabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLE, isEnabled).apply();
    }
}
