/*
 * Holds the applied skin's Resources and package name, and answers string, color, color-state-list
 * and drawable lookups. Each lookup takes the skin's resource when the skin has one with the same
 * entry name and type, and the app's own resource otherwise. loadSkin runs on a worker thread: it
 * builds a Resources object over the skin file through reflection, stores it with applySkin, and
 * reports the outcome to the callback through SkinManager's main handler. reset and restoreDefault
 * clear that state, so every getter goes back to the app's resources. The getters only see a skin
 * after loadSkin has reached applySkin.
 */
package com.zm.lib.skinmanager.Dispatching;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.zm.lib.skinmanager.SkinCallbacks.LoadCallback;
import com.zm.lib.skinmanager.SkinManager;
import com.zm.lib.skinmanager.Views.SkinLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;

public class SkinResources {
    private Resources skinResources;//皮肤资源
    private String skinPackageName;//皮肤包名
    private boolean useDefault = true;//是否使用自带皮肤资源
    /**
     * The application context is kept rather than the one passed in; its package manager, display
     * metrics and configuration are used in loadSkin.
     */
    private Context appContext;
    /**
     * Null until a load succeeds, and null again after reset.
     */
    @Nullable
    private SkinInfo skinInfo;

    public SkinResources(Context context) {
        appContext = context.getApplicationContext();
    }

    //检查context是否为null
    private void checkContext(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
    }

    /**
     * All skin fields are set and useDefault is cleared before SkinManager.applySkin runs, so any
     * lookup made during that call already sees the new skin.
     */
    private void applySkin(Resources resources, String pkgName, SkinInfo skinInfo) {
        skinResources = resources;
        skinPackageName = pkgName;
        this.skinInfo = skinInfo;
        useDefault = false;
        SkinManager.getInstance().applySkin();
    }

    //获取皮肤包中的资源ID
    private int getSkinResourceId(Context context, int resId) {
        try {
            String resEntryName = context.getResources().getResourceEntryName(resId);
            String resTypeName = context.getResources().getResourceTypeName(resId);
            return skinResources.getIdentifier(resEntryName, resTypeName, skinPackageName);
        } catch(Resources.NotFoundException e) {
            return 0;
        }
    }

    //恢复默认皮肤
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void reset() {
        skinResources = null;
        skinPackageName = null;
        useDefault = true;
        skinInfo = null;
    }

    //恢复默认皮肤并重新应用
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void restoreDefault() {
        reset();
        SkinManager.getInstance().applySkin();
    }

    /**
     * Lookup order: the app resource when no skin is active, the skin resource when a name match
     * exists, the app resource otherwise. A NotFoundException from the skin falls back to the app;
     * if the app also lacks resId, the exception thrown in the catch propagates to the caller.
     */
    public String getString(@NonNull Context context, @StringRes int resId) {
        checkContext(context);
        try {
            if(useDefault || skinResources == null) {//使用默认皮肤
                return context.getResources().getString(resId);
            }
            int skinResId = getSkinResourceId(context, resId);
            return skinResId != 0? skinResources.getString(skinResId) : context.getResources().getString(resId);
        } catch(Resources.NotFoundException e) {
            return context.getResources().getString(resId);
        }
    }

    @Nullable
    public SkinInfo getSkinInfo() {
        return skinInfo;
    }

    @ColorInt
    public int getColor(@NonNull Context context, @ColorRes int resId) {
        checkContext(context);
        try {
            if(useDefault || skinResources == null) return context.getResources().getColor(resId);
            int skinResId = getSkinResourceId(context, resId);
            return skinResId != 0? skinResources.getColor(skinResId) : context.getResources().getColor(resId);
        } catch(Resources.NotFoundException e) {
            return context.getResources().getColor(resId);
        }
    }

    @Nullable
    public ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        checkContext(context);
        try {
            if(useDefault || skinResources == null) return context.getResources().getColorStateList(resId);
            int skinResId = getSkinResourceId(context, resId);
            return skinResId != 0? skinResources.getColorStateList(skinResId) : context.getResources().getColorStateList(resId);
        } catch(Resources.NotFoundException e) {
            return context.getResources().getColorStateList(resId);
        }
    }

    //加载皮肤
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void loadSkin(@Nullable final SkinInfo skinInfo, @Nullable final LoadCallback callback) {
        // A null info is reported with a null name and a null exception, and nothing is logged.
        if(skinInfo == null) {
            if(callback != null) {
                SkinManager.getInstance().mainHandler.post(() -> callback.onFailure(null, "no skin resources info!", null));
                SkinManager.getInstance().setSkinLogger(null);
            }
            return;
        }
        final File file = skinInfo.file;
        // A missing file is logged, then reported with a FileNotFoundException carrying the same
        // message.
        if(file == null || !file.exists()) {
            SkinLog.error("skin file dose not exist!");
            if(callback != null) {
                SkinManager.getInstance().mainHandler.post(() -> callback.onFailure(skinInfo.name, "skin file dose not exist!", new FileNotFoundException("skin file dose not exist!")));
                SkinManager.getInstance().setSkinLogger(null);
            }
            return;
        }
        try {
            // The archive's package name is the package that getSkinResourceId searches with
            // getIdentifier. If the archive cannot be parsed, packageInfo is null and an empty
            // name is used instead.
            PackageInfo packageInfo = appContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            // The AssetManager is created and pointed at the skin file through reflection; the
            // four reflective exceptions this can throw are handled below.
            AssetManager assetManager = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, file.getAbsolutePath());
            // Uses the app's display metrics and configuration, so skin values resolve for the
            // same density and configuration as the app's own resources.
            Resources resources = new Resources(assetManager, appContext.getResources().getDisplayMetrics(), appContext.getResources().getConfiguration());
            SkinLog.debug("load skin: " + file.getAbsolutePath() + " success");
            // applySkin runs on this worker thread, so the fields change and SkinManager.applySkin
            // is called before onSuccess is posted.
            applySkin(resources, packageInfo == null? "" : packageInfo.packageName, skinInfo);

            if(callback != null) {
                SkinManager.getInstance().mainHandler.post(() -> callback.onSuccess(skinInfo.name));
                SkinManager.getInstance().setSkinLogger(null);
            }
        } catch (IllegalAccessException e) {
            String error = "load resources from file " + file.getAbsolutePath() + " failed!";
            SkinLog.errorException(error, e);
            if(callback != null) {
                SkinManager.getInstance().mainHandler.post(() -> callback.onFailure(skinInfo.name, error, e));
                SkinManager.getInstance().setSkinLogger(null);
            }
        } catch (InstantiationException e) {
            String error = "load resources from file " + file.getAbsolutePath() + " failed!";
            SkinLog.errorException(error, e);
            if(callback != null) {
                SkinManager.getInstance().mainHandler.post(() -> callback.onFailure(skinInfo.name, error, e));
                SkinManager.getInstance().setSkinLogger(null);
            }
        } catch (NoSuchMethodException e) {
            String error = "load resources from file " + file.getAbsolutePath() + " failed!";
            SkinLog.errorException(error, e);
            if(callback != null) {
                SkinManager.getInstance().mainHandler.post(() -> callback.onFailure(skinInfo.name, error, e));
                SkinManager.getInstance().setSkinLogger(null);
            }
        } catch (InvocationTargetException e) {
            String error = "load resources from file " + file.getAbsolutePath() + " failed!";
            SkinLog.errorException(error, e);
            if(callback != null) {
                SkinManager.getInstance().mainHandler.post(() -> callback.onFailure(skinInfo.name, error, e));
                SkinManager.getInstance().setSkinLogger(null);
            }
        }
    }

    /**
     * Same fallback order as getString.
     */
    public Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        checkContext(context);
        try {
            if(useDefault || skinResources == null) return context.getResources().getDrawable(resId);
            int skinResId = getSkinResourceId(context, resId);
            return skinResId != 0? skinResources.getDrawable(skinResId) : context.getResources().getDrawable(resId);
        } catch(Resources.NotFoundException e) {
            return context.getResources().getDrawable(resId);
        }
    }
}
