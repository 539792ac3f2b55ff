package com.zm.lib.skinmanager;

/**
 * One skinnable attribute read from a layout: its name as "prefix_attr" (e.g. android_background),
 * the type of the referenced resource (e.g. color, drawable) and the resource id in the app.
 */
public class SkinAttribute {
    /**
     * Immutable. attrType is the resource type name of resId, as the app's resources report it.
     */
    private final String attrName;
    private final String attrType;
    private final int resId;

    public SkinAttribute(String attrName, String attrType, int resId) {
        this.attrName = attrName;
        this.attrType = attrType;
        this.resId = resId;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getAttrType() {
        return attrType;
    }

    public int getResId() {
        return resId;
    }
}
