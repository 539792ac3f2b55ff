/*
 * Holds the string constants the skin library matches against layout XML: namespace URIs, resource
 * type names, attribute names in plain and prefixed form, and the view tag names it supports.
 * RestrictTo limits their use to the library itself.
 */
package com.zm.lib.skinmanager;

import androidx.annotation.RestrictTo;

/**
 * SkinManager 常量类，统一管理所有常量
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SkinConstants {

    // XML 命名空间
    public static final String autoNamespace = "http://schemas.android.com/apk/res-auto";
    /**
     * Namespace in which a view's enable attribute is read; SkinLayoutInflater builds a skin item
     * for a non-Skinnable view only when this attribute is true, and treats it as false when
     * absent.
     */
    public static final String skinNamespace = "http://schemas.android.com/clskinmanager";
    public static final String androidNamespace = "http://schemas.android.com/apk/res/android";
    public static final String enableAttr = "enable";

    // 资源类型定义
    public static class ResourceTypes {
        /**
         * Names matching Android's color and drawable resource types.
         */
        public static final String colorRes = "color";
        public static final String drawableRes = "drawable";
    }

    // 属性名称定义
    public static class Attrs {
        public static final String backgroundAttr = "background";
        public static final String srcAttr = "src";
        public static final String srcCompatAttr = "srcCompat";
        public static final String textColorAttr = "textColor";
        public static final String textAttr = "text";
        public static final String drawableStartAttr = "drawableStart";
        public static final String tabIndicatorAttr = "tabIndicator";
        public static final String tabIndicatorColorAttr = "tabIndicatorColor";
        public static final String tabTextColorAttr = "tabTextColor";
        public static final String tabSelectedTextColorAttr = "tabSelectedTextColor";
    }

    // 带命名空间的属性名称定义
    public static class AppAttrs {
        /**
         * Keys formed as namespace prefix, underscore, attribute name, so the same attribute name
         * under the android and app prefixes stays distinct.
         */
        public static final String androidBackgroundAttr = "android_background";
        public static final String androidSrcAttr = "android_src";
        public static final String androidSrcCompatAttr = "android_srcCompat";
        public static final String androidTextColorAttr = "android_textColor";
        public static final String androidTextAttr = "android_text";
        public static final String androidDrawableStartAttr = "android_drawableStart";
        public static final String appTabIndicatorAttr = "app_tabIndicator";
        public static final String appTabIndicatorColorAttr = "app_tabIndicatorColor";
        public static final String appTabTextColorAttr = "app_tabTextColor";
        public static final String appTabSelectedTextColorAttr = "app_tabSelectedTextColor";
    }

    // 支持的视图类型定义
    public static class ViewTags {
        /**
         * Tags are element names as written in layout XML: framework widgets appear unqualified,
         * while library widgets such as ConstraintLayout and TabLayout carry their fully qualified
         * class names.
         */
        public static final String view = "View";
        public static final String linearLayout = "LinearLayout";
        public static final String frameLayout = "FrameLayout";
        public static final String relativeLayout = "RelativeLayout";
        public static final String constraintLayout = "androidx.constraintlayout.widget.ConstraintLayout";
        public static final String imageView = "ImageView";
        public static final String textView = "TextView";
        public static final String tabLayout = "com.google.android.material.tabs.TabLayout";
    }
}
