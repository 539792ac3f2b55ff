/*
 * Adds nothing to ViewGroupSkinItem, so a LinearLayout only gets ViewSkinItem's background
 * handling.
 */
package com.zm.lib.skinmanager.skinitem;

import android.widget.LinearLayout;

public class LinearLayoutSkinItem<T extends LinearLayout> extends ViewGroupSkinItem<T> {
    public LinearLayoutSkinItem(T view) {
        super(view);
    }
}
