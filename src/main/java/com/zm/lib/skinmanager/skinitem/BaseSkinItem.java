/*
 * Holds one target view and the list of skin attributes recorded for it, and replays that list
 * against a SkinResources whenever a skin is applied. applySkin walks the attributes in list order
 * and hands each one to the subclass's applyAttribute, while getSupportedAttributes reports which
 * attribute names a subclass handles. setAttributes replaces the whole list. release drops the
 * view reference and empties the list, so applySkin then iterates nothing until setAttributes
 * fills it again.
 */
package com.zm.lib.skinmanager.skinitem;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.zm.lib.skinmanager.SkinAttribute;
import com.zm.lib.skinmanager.Dispatching.SkinResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseSkinItem<T> implements Skinnable {
    protected T view;
    protected List<SkinAttribute> attributes;

    public BaseSkinItem(T view) {
        this.view = view;
        attributes = new ArrayList<>();
    }

    /**
     * 释放持有的控件和属性
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void release() {
        view = null;
        attributes.clear();
    }

    @Override
    public final void applySkin(@NonNull SkinResources skinResources) {
        for (SkinAttribute skinAttribute : attributes) {
            applyAttribute(skinAttribute, skinResources);
        }
    }

    public T getView() {
        return view;
    }

    /**
     * 设置该控件所需要的皮肤属性
     * @param attributes 这些属性的集合
     */
    public void setAttributes(List<SkinAttribute> attributes) {
        // Clearing before copying makes a second call replace the attributes rather than append to
        // them; the elements are copied into the item's own list, so later changes to the caller's
        // list do not reach it.
        this.attributes.clear();
        this.attributes.addAll(attributes);
    }

    /**
     * 具体处理某种属性
     * <p>
     * 子类在重写时，切记要调用super.applyAttribute
     * @param skinAttribute 属性
     * @param skinResources 帮助我们获取真正的属性
     */
    protected abstract void applyAttribute(SkinAttribute skinAttribute, SkinResources skinResources);

    /**
     * 支持的属性的标记名
     * @return 支持的属性的标记名
     */
    @NonNull
    public abstract Set<String> getSupportedAttributes();
}
