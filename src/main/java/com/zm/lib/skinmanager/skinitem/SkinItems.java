/*
 * Picks the skin item that wraps a view, one factory per built-in view class, all behind the
 * single SkinViewFactory method. Each factory ignores the tag and builds a new item around the
 * view it is given. Every factory except ViewFactory casts the view to its own class first. A
 * factory registered for a tag whose view is of another class therefore throws ClassCastException.
 */
package com.zm.lib.skinmanager.skinitem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;

/**
 * The factories ZMSMSkinItemFactory registers for the built-in view tags.
 */
public class SkinItems {

    /**
     * Builds the skin item of one view; tag is the view's tag name in the layout.
     */
    public interface SkinViewFactory {
        /**
         * The tag is passed in for factories that need it; none of the factories here reads it.
         */
        BaseSkinItem createSkinItem(String tag, View view);
    }

    public static class ViewFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            // There is no cast here, so this factory accepts any View.
            return new ViewSkinItem<>(view);
        }
    }

    public static class TextViewFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            // Subclasses pass the cast too: a Button gets a TextViewSkinItem.
            return new TextViewSkinItem<>((TextView) view);
        }
    }

    public static class ImageViewFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            return new ImageViewSkinItem<>((ImageView) view);
        }
    }

    public static class LinearLayoutFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            return new LinearLayoutSkinItem<>((LinearLayout) view);
        }
    }

    public static class FrameLayoutFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            return new FrameLayoutSkinItem<>((FrameLayout) view);
        }
    }

    public static class TabLayoutFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            return new TabLayoutSkinItem<>((TabLayout) view);
        }
    }

    public static class RelativeLayoutFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            return new RelativeLayoutSkinItem<>((RelativeLayout) view);
        }
    }

    public static class ConstraintLayoutFactory implements SkinViewFactory {
        @Override
        public BaseSkinItem createSkinItem(String tag, View view) {
            return new ConstraintLayoutSkinItem<>((ConstraintLayout) view);
        }
    }
}
