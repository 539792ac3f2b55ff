/*
 * Default skin item for any View and the root of the view-based items. It handles only
 * android_background, and subclasses call super.applyAttribute and extend the set from
 * getSupportedAttributes so background support is kept. Each call to getSupportedAttributes builds
 * a fresh HashSet, which lets subclasses add to it without touching a shared set.
 */
package com.zm.lib.skinmanager.skinitem;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.zm.lib.skinmanager.SkinAttribute;
import com.zm.lib.skinmanager.Dispatching.SkinResources;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * 控制view皮肤的基类，同时也是默认的皮肤处理基类。
 * <p>
 * 如果想要加载自定义属性可以新建一个继承此类的子类实现（可参照TextViewSkinItem）。
 */

public class ViewSkinItem<T extends View> extends BaseSkinItem<T> {
    public ViewSkinItem(T view) {
        super(view);
    }

    /**
     * 设置背景的方法
     * @param skinAttribute 从皮肤资源包中获取的资源属性
     * @param skinResources 将资源属性解析成真正资源的工具类
     */
    protected void applyBackground(SkinAttribute skinAttribute, SkinResources skinResources) {
        // The attribute type picks the setter: a color type goes through setBackgroundColor, a
        // drawable type through setBackground, and any other type leaves the background unchanged.
        if (TextUtils.equals(skinAttribute.getAttrType(), "color")) {
            getView().setBackgroundColor(skinResources.getColor(getView().getContext(), skinAttribute.getResId()));
        } else if (TextUtils.equals(skinAttribute.getAttrType(), "drawable")) {
            getView().setBackground(skinResources.getDrawable(getView().getContext(), skinAttribute.getResId()));
        }
    }

    @Override
    protected void applyAttribute(SkinAttribute skinAttribute, SkinResources skinResources) {
        if (TextUtils.equals(skinAttribute.getAttrName(), "android_background")) {
            applyBackground(skinAttribute, skinResources);
        }
    }

    @NonNull
    @Override
    public Set<String> getSupportedAttributes() {
        Set<String> result = new HashSet<>();
        result.add("android_background");
        return result;
    }
}
