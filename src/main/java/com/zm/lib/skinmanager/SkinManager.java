/*
 * Acts as a process-wide singleton that holds the skin loader, the SkinResources dispatcher and
 * the registered skin items, and pushes the current skin to those items. initialize must run
 * before anything is applied, because isReady requires the enabled flag, a loader and a
 * dispatcher. dispatchTask asks the loader for a SkinInfo off the main thread, under a shared
 * lock, and hands it to the dispatcher, or restores defaults when the loader returns null. Items
 * arrive through the inflater or through registerItem, and each is skinned on arrival when the
 * manager is ready.
 */
package com.zm.lib.skinmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.zm.lib.skinmanager.Attributes.AttributeResolver;
import com.zm.lib.skinmanager.Dispatching.SkinInfo;
import com.zm.lib.skinmanager.Dispatching.SkinResources;
import com.zm.lib.skinmanager.SkinCallbacks.LoadCallback;
import com.zm.lib.skinmanager.SkinCallbacks.SkinLoader;
import com.zm.lib.skinmanager.Views.SkinPrefs;
import com.zm.lib.skinmanager.skinitem.BaseSkinItem;
import com.zm.lib.skinmanager.skinitem.Skinnable;
import com.zm.lib.skinmanager.skinitem.ZMSMSkinItemFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 整个换肤框架的入口
 */
public class SkinManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SkinManager instance;
    /**
     * Read from SkinPrefs only in initialize; loadSkin and restoreDefault write the preference
     * without changing this field.
     */
    private boolean skinEnabled;

    private SkinLoader skinLoader;
    private volatile SkinResources dispatcher;
    private @Nullable
    LoadCallback skinLogger;

    private ZMSMSkinItemFactory itemFactory = new ZMSMSkinItemFactory();
    private AttributeResolver attributeResolver = new AttributeResolver();

    private final List<Skinnable> attachedItems = new ArrayList<>();
    private final List<Skinnable> pendingItems = new ArrayList<>(); //用来放置通过registerItem注册的item

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serialises skin loading in dispatchTask with clearCache, so only one load or restore touches
     * the dispatcher at a time.
     */
    private final Object lock = new Object();

    private SkinManager() {
    }

    /**
     * 统一在主线程执行任务
     */
    private void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            // Off the main thread the runnable is queued and runs later, so callers cannot expect
            // it to have run on return.
            mainHandler.post(runnable);
        }
    }

    /**
     * 在工作线程中加载并下发皮肤
     */
    @WorkerThread
    private void executeTask(@NonNull String taskType, Object... args) {
        // Runs on the calling thread, which dispatchTask keeps off the main thread.
        SkinInfo skinInfo = skinLoader.loadSkin(taskType, args);
        //如果skinInfo == null，说明走还原逻辑
        if (skinInfo != null) {
            dispatcher.loadSkin(skinInfo, skinLogger);
        } else {
            dispatcher.restoreDefault();
        }
    }

    /**
     * 在主线程回调日志
     */
    private void logMessage(String taskType) {
        LoadCallback logger = skinLogger;
        if (logger != null) {
            logger.onStart(taskType);
        }
    }

    private void runTaskInBackground(String taskType, Object[] args) {
        synchronized (lock) {
            // The start callback is posted to the main thread while the load proceeds here, so
            // onStart may run before, during or after the load.
            mainHandler.post(() -> logMessage(taskType));
            executeTask(taskType, args);
        }
    }

    private void logMessageDeferred(String taskType) {
        LoadCallback logger = skinLogger;
        if (logger != null) {
            logger.onStart(taskType);
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    private void applySkinToItems() {
        for (Skinnable it : attachedItems) {
            it.applySkin(dispatcher);
        }
        // Pending items are iterated under their own monitor, the same one registerItem and
        // unregisterItem hold.
        synchronized (pendingItems) {
            for (Skinnable it : pendingItems) {
                it.applySkin(dispatcher);
            }
        }
    }

    public ZMSMSkinItemFactory getItemFactory() {
        return itemFactory;
    }

    /**
     * 设置皮肤加载器，根据类型、参数返回对应的皮肤资源SkinInfo
     */
    public void setSkinLoader(@NonNull SkinLoader loader) {
        skinLoader = loader;
    }


    public void restoreDefault(Context context) {
        SkinPrefs.setEnabled(context, false);
    }

    void attachItem(Skinnable item) {
        attachedItems.add(item);
        // An item attached before the manager is ready gets no skin here; it waits for a later
        // applySkin.
        if (isReady()) {
            item.applySkin(dispatcher);
        }
    }

    /**
     * 初始化
     */
    public void initialize(Context context, @NonNull SkinLoader loader) {
        skinLoader = loader;
        dispatcher = new SkinResources(context);
        skinEnabled = SkinPrefs.isEnabled(context);
    }


    /**
     * 这里肯定是处理任务了，而不是直接给SkinResources下发SkinInfo了
     */
    public void dispatchTask(@NonNull String taskType, Object... args) {
        // Before initialize, with no loader, or with skinning disabled, the task is dropped
        // without any callback.
        if (isReady()) {
            if (isMainThread()) {
                // A call from the main thread is moved to the shared AsyncTask pool so the
                // blocking load never runs on the UI thread; from any other thread the load runs
                // inline.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> runTaskInBackground(taskType, args));
            } else {
                synchronized (lock) {
                    mainHandler.post(() -> logMessageDeferred(taskType));
                    executeTask(taskType, args);
                }
            }
        }
    }

    void detachItems(List<Skinnable> items) {
        attachedItems.removeAll(items);
    }

    public void loadSkin(Context context) {
        SkinPrefs.setEnabled(context, true);
    }

    public AttributeResolver getAttributeResolver() {
        return attributeResolver;
    }

    @Nullable
    public Skinnable createSkinItem(String tagName, View view, AttributeSet attrs, Context context) {
        // The factory returns null for tags it has no item for, and then nothing is attached.
        BaseSkinItem item = itemFactory.createView(tagName, view);
        if (item != null) {
            // Attributes are resolved once from the XML, limited to those the item declares it
            // supports.
            item.setAttributes(attributeResolver.resolve(item.getSupportedAttributes(), attrs, context));
            attachedItems.add(item);
            if (isReady()) {
                item.applySkin(dispatcher);
            }
        }
        return item;
    }

    public boolean isReady() {
        return skinEnabled && skinLoader != null && dispatcher != null;
    }

    public void registerItem(final Skinnable item) {
        synchronized (pendingItems) {
            pendingItems.add(item);
            if (isReady()) {
                // Registration may come from any thread, but the skin is applied on the main
                // thread.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        item.applySkin(dispatcher);
                    }
                });
            }
        }
    }

    void attachItems(List<Skinnable> skinnables) {
        attachedItems.addAll(skinnables);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void applySkin() {
        if (!isReady()) return;
        runOnMainThread(this::applySkinToItems);
    }

    public void unregisterItem(final Skinnable item) {
        synchronized (pendingItems) {
            pendingItems.remove(item);
        }
    }

    public void clearCache() {
        synchronized (lock) {
            // Null before initialize, in which case there is nothing to reset.
            if (dispatcher != null) {
                dispatcher.restoreDefault();
            }
        }
    }

    public SkinResources getDispatcher() {
        return this.dispatcher;
    }

    public void setSkinLogger(@Nullable LoadCallback listener) {
        this.skinLogger = listener;
    }

}
