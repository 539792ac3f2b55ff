/*
 * Turns a skin name plus optional arguments into a SkinInfo on a worker thread;
 * SkinResources.loadSkin reports a null info as a failure.
 */
package com.zm.lib.skinmanager.SkinCallbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zm.lib.skinmanager.Dispatching.SkinInfo;

public interface SkinLoader {
    @WorkerThread
    @Nullable
    SkinInfo loadSkin(@NonNull final String skinName, Object... args);
}
