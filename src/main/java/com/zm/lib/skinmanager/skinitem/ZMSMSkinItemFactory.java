/*
 * Maps a view tag, either a short class name or a fully qualified one, to a factory that builds
 * the matching skin item. The built-in table is filled with eight entries in the constructor, and
 * its existing keys can only have their factories swapped. A second table holds caller-registered
 * factories, which can be added and removed. createView checks the built-in table first, then the
 * custom one, and returns null when neither knows the tag.
 */
package com.zm.lib.skinmanager.skinitem;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringDef;

import com.zm.lib.skinmanager.Views.SkinLog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

public class ZMSMSkinItemFactory {

    /**
     * Built-in factories; the set of keys is fixed after construction, and only their values can
     * change through replaceInternalParser.
     */
    private Map<String, SkinItems.SkinViewFactory> internalParsers;

    /**
     * Caller-added factories; an entry whose tag also exists in internalParsers is never reached,
     * because createView consults the built-in table first.
     */
    private Map<String, SkinItems.SkinViewFactory> customParsers;

    /**
     * 内部默认支持的控件
     */
    @StringDef({"View","TextView","LinearLayout","FrameLayout","ImageView",
            "RelativeLayout","com.google.android.material.tabs.TabLayout","androidx.constraintlayout.widget.ConstraintLayout"})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface CLSMSkinItemInternalTag {
    }

    /**
     * 该类只可由lib内部创建
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public ZMSMSkinItemFactory() {
        internalParsers = new HashMap<>();
        customParsers = new HashMap<>();

        registerInternalParsers();
    }

    private void registerInternalParsers() {
        internalParsers.put("View", new SkinItems.ViewFactory());
        internalParsers.put("TextView", new SkinItems.TextViewFactory());
        internalParsers.put("ImageView", new SkinItems.ImageViewFactory());
        internalParsers.put("LinearLayout", new SkinItems.LinearLayoutFactory());
        internalParsers.put("FrameLayout", new SkinItems.FrameLayoutFactory());
        internalParsers.put("com.google.android.material.tabs.TabLayout", new SkinItems.TabLayoutFactory());
        internalParsers.put("RelativeLayout", new SkinItems.RelativeLayoutFactory());
        internalParsers.put("androidx.constraintlayout.widget.ConstraintLayout", new SkinItems.ConstraintLayoutFactory());
    }

    /**
     * 添加额外支持的控件工厂
     * @param customParsers 控件工厂，key为控件唯一标记，如：com.google.android.material.tabs.TabLayout
     */
    public void addParsers(Map<String, SkinItems.SkinViewFactory> customParsers) {
        // putAll overwrites entries with the same tag, so the later registration wins.
        this.customParsers.putAll(customParsers);
    }

    /**
     * 添加额外支持的控件工厂
     * @param tag 控件唯一标记
     * @param factory 控件工厂
     */
    public void addParser(String tag, SkinItems.SkinViewFactory factory) {
        this.customParsers.put(tag, factory);
    }

    /**
     * 创建skin控件
     * @param tag 控件类型标记，如：RelativeLayout，com.google.android.material.tabs.TabLayout
     * @param view 控件实例
     * @return 控件自己的skinItem，不存在时返回null
     */
    @Nullable
    public BaseSkinItem createView(String tag, View view) {
        // Lookup order matters: registering a custom factory under a built-in tag such as TextView
        // has no effect on creation, and replaceInternalParser is the way to change those.
        if (internalParsers.containsKey(tag)) {
            return internalParsers.get(tag).createSkinItem(tag, view);
        } else if (customParsers.containsKey(tag)) {
            return customParsers.get(tag).createSkinItem(tag, view);
        } else {
            return null;
        }
    }

    /**
     * 删除额外添加的控件工厂
     * @param tag 工厂的key
     * @return 被删掉的工厂
     */
    @Nullable
    public SkinItems.SkinViewFactory removeParser(String tag) {
        return customParsers.remove(tag);
    }

    /**
     * 替换内部支持的皮肤化控件
     * @param tag 工厂标识
     * @param factory 控件工厂
     * @return 是否成功
     */
    public boolean replaceInternalParser(String tag, SkinItems.SkinViewFactory factory) {
        // Only existing built-in tags can be replaced, so the built-in table never grows; an
        // unknown tag is logged and false is returned.
        if (internalParsers.containsKey(tag)) {
            internalParsers.put(tag, factory);
            return true;
        } else {
            SkinLog.warn("can not find tag: " + tag + " in internal parser, replace failed!");
            return false;
        }
    }
}
