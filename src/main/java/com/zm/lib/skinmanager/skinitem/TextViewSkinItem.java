/*
 * Skins a TextView's text color, text and start compound drawable. applyAttribute lets
 * ViewSkinItem handle the background first, then matches android_textColor, android_text or
 * android_drawableStart by name. Each one resolves its resource id through SkinResources: a
 * ColorStateList for the color, a string for the text and a drawable for the start icon.
 * getSupportedAttributes adds those three names to the parent's set.
 */
package com.zm.lib.skinmanager.skinitem;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zm.lib.skinmanager.SkinAttribute;
import com.zm.lib.skinmanager.Dispatching.SkinResources;

import java.util.Set;

public class TextViewSkinItem<T extends TextView> extends ViewSkinItem<T> {
    public TextViewSkinItem(T view) {
        super(view);
    }

    /**
     * 设置字体颜色
     * @param skinAttribute 从皮肤资源包中获取的资源属性
     * @param skinResources 将资源属性解析成真正资源的工具类
     */
    protected void applyTextColor(SkinAttribute skinAttribute, SkinResources skinResources) {
        // Resolving a ColorStateList keeps any per-state colors the skin resource defines, not
        // only its default color.
        getView().setTextColor(skinResources.getColorStateList(getView().getContext(), skinAttribute.getResId()));
    }

    protected void applyText(SkinAttribute skinAttribute, SkinResources skinResources) {
        getView().setText(skinResources.getString(getView().getContext(), skinAttribute.getResId()));
    }

    protected void applyDrawableStart(SkinAttribute skinAttribute, SkinResources skinResources) {
        // Replaces only the start drawable and keeps top, end and bottom; start follows the
        // layout direction, so RTL layouts are mirrored.
        Drawable[] drawables = getView().getCompoundDrawablesRelative();
        // The WithIntrinsicBounds setter sizes each drawable from its own intrinsic width and
        // height, so the new start drawable needs no setBounds beforehand.
        getView().setCompoundDrawablesRelativeWithIntrinsicBounds(
                skinResources.getDrawable(getView().getContext(), skinAttribute.getResId()), drawables[1], drawables[2], drawables[3]);
    }

    @Override
    protected void applyAttribute(SkinAttribute skinAttribute, SkinResources skinResources) {
        super.applyAttribute(skinAttribute, skinResources);
        if (TextUtils.equals(skinAttribute.getAttrName(), "android_textColor")) {
            applyTextColor(skinAttribute, skinResources);
        } else if (TextUtils.equals(skinAttribute.getAttrName(), "android_text")) {
            applyText(skinAttribute, skinResources);
        } else if (TextUtils.equals(skinAttribute.getAttrName(), "android_drawableStart")) {
            applyDrawableStart(skinAttribute, skinResources);
        }
    }

    @NonNull
    @Override
    public Set<String> getSupportedAttributes() {
        Set<String> result = super.getSupportedAttributes();
        result.add("android_textColor");
        result.add("android_text");
        result.add("android_drawableStart");
        return result;
    }
}
