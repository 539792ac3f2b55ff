/*
 * Acts as a LayoutInflater factory that creates each view, first through the AppCompat delegate if
 * one is set and otherwise through ViewInflater, then registers skinnable views with SkinManager
 * so they receive the current skin. It keeps its own list of the items it produced, so
 * releaseItems can later detach them from the manager and release them.
 */
package com.zm.lib.skinmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.zm.lib.skinmanager.skinitem.BaseSkinItem;
import com.zm.lib.skinmanager.skinitem.Skinnable;

import java.util.ArrayList;
import java.util.List;

/**
 * 真正实现换肤的地方，只负责替换加载View的过程
 */
public class SkinLayoutInflater implements LayoutInflater.Factory2 {
    private AppCompatDelegate appCompatDelegate;
    private List<Skinnable> skinItems = new ArrayList<>();

    /**
     * Detaches and releases every item this inflater created; it applies no skin.
     */
    public void releaseItems() {
        if (!skinItems.isEmpty()) {
            // Detaching comes first so the manager stops applying skins to items that are about to
            // be released.
            SkinManager.getInstance().detachItems(skinItems);
            for (Skinnable item : skinItems) {
                if (item instanceof BaseSkinItem) {
                    ((BaseSkinItem) item).release();
                }
            }
        }
    }

    public void setAppCompatDelegate(AppCompatDelegate appCompatDelegate) {
        this.appCompatDelegate = appCompatDelegate;
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        com.zm.lib.skinmanager.Views.ViewInflater viewInflater = new com.zm.lib.skinmanager.Views.ViewInflater(context);
        View view = null;
        if (appCompatDelegate != null) {
            view = appCompatDelegate.createView(parent, name, context, attrs);
        }
        //处理appCompatDelegate没有处理的情况
        if (view == null) {
            view = viewInflater.createView(name, attrs);
        }
        if (view != null) {
            //addSkinItem
            if (view instanceof Skinnable) {
                // Views that implement Skinnable themselves are attached directly, with no
                // attribute resolution.
                skinItems.add((Skinnable) view);
                SkinManager.getInstance().attachItem((Skinnable) view);
            } else if (attrs.getAttributeBooleanValue(SkinConstants.skinNamespace, SkinConstants.enableAttr, false)) {
                // createSkinItem attaches the item to the manager itself, so only the local list
                // is updated here; a null result means the factory has no item type for this tag.
                Skinnable skinItem = SkinManager.getInstance().createSkinItem(name, view, attrs, context);
                if (skinItem != null) {
                    skinItems.add(skinItem);
                }
            }
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }
}
