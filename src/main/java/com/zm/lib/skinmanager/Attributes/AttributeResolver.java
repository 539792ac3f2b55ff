package com.zm.lib.skinmanager.Attributes;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.zm.lib.skinmanager.SkinAttribute;
import com.zm.lib.skinmanager.SkinConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads from a view's layout attributes those of the supported names that reference a resource.
 */
public class AttributeResolver {

    /**
     * @param supported names "prefix_attr": prefix android reads the android namespace, app the
     *                  app's own (res-auto); srcCompat is an app attribute whichever prefix it has
     * @return one SkinAttribute per supported attribute set to a resource reference
     */
    public List<SkinAttribute> resolve(Set<String> supported, AttributeSet attrs, Context context) {
        List<SkinAttribute> result = new ArrayList<>();
        // Any null input gives an empty list.
        if (supported == null || attrs == null || context == null) {
            return result;
        }
        for (String name : supported) {
            // Split at the first '_': "android_background" gives "android" and "background", and
            // "app_layout_x" gives attr "layout_x". A name with no prefix or no attr is skipped.
            int split = name.indexOf('_');
            if (split <= 0 || split == name.length() - 1) {
                continue;
            }
            String prefix = name.substring(0, split);
            String attr = name.substring(split + 1);
            // srcCompat is read from res-auto even under the android prefix.
            String namespace = "android".equals(prefix) && !SkinConstants.Attrs.srcCompatAttr.equals(attr)
                    ? SkinConstants.androidNamespace : SkinConstants.autoNamespace;
            // 0 when the attribute is absent or holds a literal value instead of a resource
            // reference.
            int resId = attrs.getAttributeResourceValue(namespace, attr, 0);
            if (resId == 0) {
                continue;
            }
            try {
                // A resource id not found in the app's resources is skipped.
                String type = context.getResources().getResourceTypeName(resId);
                result.add(new SkinAttribute(name, type, resId));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return result;
    }
}
