/*
 * Adds nothing to ViewGroupSkinItem, so a RelativeLayout only gets ViewSkinItem's background
 * handling.
 */
package com.zm.lib.skinmanager.skinitem;

import android.widget.RelativeLayout;

public class RelativeLayoutSkinItem<T extends RelativeLayout> extends ViewGroupSkinItem<T> {
    public RelativeLayoutSkinItem(T view) {
        super(view);
    }
}
