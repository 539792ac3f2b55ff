/*
 * Adds nothing to ViewGroupSkinItem, so a FrameLayout only gets ViewSkinItem's background
 * handling.
 */
package com.zm.lib.skinmanager.skinitem;

import android.widget.FrameLayout;

public class FrameLayoutSkinItem<T extends FrameLayout> extends ViewGroupSkinItem<T> {
    public FrameLayoutSkinItem(T view) {
        super(view);
    }
}
