package com.zm.lib.skinmanager.skinitem;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.zm.lib.skinmanager.Dispatching.SkinResources;

/**
 * 定义了皮肤化控件需要实现的方法接口
 *
 */
public interface Skinnable {
    /**
     * 当前页面皮肤化的方法
     * @param skinResources 资源管理工具类
     */
    @MainThread
    void applySkin(@NonNull SkinResources skinResources);
}
