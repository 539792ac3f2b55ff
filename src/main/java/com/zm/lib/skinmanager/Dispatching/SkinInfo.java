/*
 * Plain holder for a skin's name, optional file and optional free-form tag; SkinResources.loadSkin
 * reads the name and file.
 */
package com.zm.lib.skinmanager.Dispatching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class SkinInfo {
    @NonNull
    public String name;
    @Nullable
    public File file;
    @Nullable
    public Object tag;

    public SkinInfo(@NonNull String name, @Nullable File file, @Nullable Object tag) {
        this.name = name;
        this.file = file;
        this.tag = tag;
    }
}
