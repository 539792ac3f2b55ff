/*
 * Callbacks for one skin load, each annotated for the main thread; onFailure may receive a null
 * name, message or exception.
 */
package com.zm.lib.skinmanager.SkinCallbacks;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

public interface LoadCallback {
    @MainThread
    void onStart(String skinName);
    @MainThread
    void onSuccess(String skinName);
    @MainThread
    void onFailure(@Nullable String skinName, @Nullable String msg, @Nullable Exception exception);
}
