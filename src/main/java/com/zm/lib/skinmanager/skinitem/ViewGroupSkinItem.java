/*
 * Layer shared by the layout skin items; it adds no attributes of its own beyond ViewSkinItem's
 * background.
 */
package com.zm.lib.skinmanager.skinitem;

import android.view.ViewGroup;

public abstract class ViewGroupSkinItem<T extends ViewGroup> extends ViewSkinItem<T> {

    public ViewGroupSkinItem(T view) {
        super(view);
    }
}
