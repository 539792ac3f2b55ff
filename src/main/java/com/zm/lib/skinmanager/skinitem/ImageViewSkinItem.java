/*
 * Lets an ImageView's image drawable follow the skin. applyAttribute first lets ViewSkinItem
 * handle the background, then routes android_src and android_srcCompat to methods that look up a
 * drawable by resource id and set it as the image. getSupportedAttributes extends the parent's set
 * with those two names, so the factory-side support list matches what applyAttribute acts on.
 */
package com.zm.lib.skinmanager.skinitem;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zm.lib.skinmanager.SkinAttribute;
import com.zm.lib.skinmanager.Dispatching.SkinResources;

import java.util.Set;

public class ImageViewSkinItem<T extends ImageView> extends ViewSkinItem<T> {
    public ImageViewSkinItem(T view) {
        super(view);
    }

    /**
     * Behaves the same as applySrc. Both names resolve through getDrawable and replace the image
     * drawable.
     */
    protected void applySrcCompat(SkinAttribute skinAttribute, SkinResources skinResources) {
        getView().setImageDrawable(skinResources.getDrawable(getView().getContext(), skinAttribute.getResId()));
    }

    protected void applySrc(SkinAttribute skinAttribute, SkinResources skinResources) {
        getView().setImageDrawable(skinResources.getDrawable(getView().getContext(), skinAttribute.getResId()));
    }

    @Override
    protected void applyAttribute(SkinAttribute skinAttribute, SkinResources skinResources) {
        // Calling super first keeps background support; since a name matched below can never also
        // be android_background, at most one branch acts for each attribute.
        super.applyAttribute(skinAttribute, skinResources);
        if (TextUtils.equals(skinAttribute.getAttrName(), "android_src")) {
            applySrc(skinAttribute, skinResources);
        } else if (TextUtils.equals(skinAttribute.getAttrName(), "android_srcCompat")) {
            applySrcCompat(skinAttribute, skinResources);
        }
    }

    @NonNull
    @Override
    public Set<String> getSupportedAttributes() {
        Set<String> result = super.getSupportedAttributes();
        result.add("android_src");
        result.add("android_srcCompat");
        return result;
    }
}
