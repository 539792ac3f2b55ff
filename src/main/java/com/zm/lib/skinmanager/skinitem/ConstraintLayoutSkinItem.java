/*
 * Adds nothing to ViewGroupSkinItem, so a ConstraintLayout only gets ViewSkinItem's background
 * handling.
 */
package com.zm.lib.skinmanager.skinitem;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConstraintLayoutSkinItem<T extends ConstraintLayout> extends ViewGroupSkinItem<T> {
    public ConstraintLayoutSkinItem(T view) {
        super(view);
    }
}
