/*
 * Skins a TabLayout's indicator color and tab text colors. The indicator color is set as soon as
 * its attribute arrives. The normal and selected text colors must be passed together to
 * setTabTextColors, so each is stored in a field when its attribute arrives. Both are pushed only
 * once the second one comes in, in either order. Any other attribute name falls through to
 * ViewSkinItem's background handling via super.
 */
package com.zm.lib.skinmanager.skinitem;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.zm.lib.skinmanager.SkinAttribute;
import com.zm.lib.skinmanager.Dispatching.SkinResources;

import java.util.Set;

public class TabLayoutSkinItem<T extends TabLayout> extends ViewGroupSkinItem<T> {

    public TabLayoutSkinItem(T view) {
        super(view);
    }

    // 普通文字颜色和选中文字颜色先分别保存，两者都拿到后再一起通过setTabTextColors()设置
    private int tabSelectedTextColor;
    private int tabTextColor;

    private void applyPendingTabColors() {
        // Zero means not yet received. For example, tabTextColor arrives first and is kept;
        // tabSelectedTextColor then arrives and both are applied. A resolved color whose int value
        // is exactly 0 counts as missing, so it is never applied.
        if (tabTextColor == 0 || tabSelectedTextColor == 0) {
            return;
        }

        getView().setTabTextColors(tabTextColor, tabSelectedTextColor);
        // Resetting both fields means the next skin pass must again supply both colors before
        // anything is set.
        tabTextColor = 0;
        tabSelectedTextColor = 0;
    }

    protected void applyTabIndicatorColor(SkinAttribute skinAttribute, SkinResources skinResources) {
        getView().setSelectedTabIndicatorColor(
                skinResources.getColor(getView().getContext(), skinAttribute.getResId()));
    }

    protected void applyTabSelectedTextColor(SkinAttribute skinAttribute, SkinResources skinResources) {
        tabSelectedTextColor = skinResources.getColor(getView().getContext(), skinAttribute.getResId());
        applyPendingTabColors();
    }

    protected void applyTabTextColor(SkinAttribute skinAttribute, SkinResources skinResources) {
        tabTextColor = skinResources.getColor(getView().getContext(), skinAttribute.getResId());
        applyPendingTabColors();
    }

    @Override
    protected void applyAttribute(SkinAttribute skinAttribute, SkinResources skinResources) {
        super.applyAttribute(skinAttribute, skinResources);
        if (TextUtils.equals(skinAttribute.getAttrName(), "app_tabIndicatorColor")) {
            applyTabIndicatorColor(skinAttribute, skinResources);
        } else if (TextUtils.equals(skinAttribute.getAttrName(), "app_tabSelectedTextColor")) {
            applyTabSelectedTextColor(skinAttribute, skinResources);
        } else if (TextUtils.equals(skinAttribute.getAttrName(), "app_tabTextColor")) {
            applyTabTextColor(skinAttribute, skinResources);
        }
    }

    @NonNull
    @Override
    public Set<String> getSupportedAttributes() {
        Set<String> result = super.getSupportedAttributes();
        result.add("app_tabIndicatorColor");
        result.add("app_tabSelectedTextColor");
        result.add("app_tabTextColor");
        return result;
    }
}
