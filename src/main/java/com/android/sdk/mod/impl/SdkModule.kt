package com.android.sdk.mod.impl

import android.content.Context
import android.content.Intent
import com.android.sdk.mod.infomation.InformationCenter

/**
 * SDK模块基类
 */
abstract class SdkModule {

    /**
     * 模块名称
     */
    abstract fun getName(): String

    /**
     * 模块渠道号
     */
    abstract fun getChannel(): String?

    /**
     * 是否启用
     */
    open fun isEnabled(): Boolean = true

    /**
     * 是否自动启动
     */
    open fun isAutoStart(): Boolean = true

    /**
     * 是否就绪
     */
    abstract fun isReady(): Boolean

    /**
     * 是否支持
     */
    open fun isSupported(): Boolean = true

    /**
     * 是否需要网络
     */
    open fun requiresNetwork(): Boolean = false

    /**
     * 返回信息采集开关位
     */
    open fun getInformationFlag(): Int = InformationCenter.getInformFlags()

    /**
     * 收集权限
     */
    open fun collectPermissions(out: MutableList<String?>) {
    }

    /**
     * 启动模块
     */
    abstract fun start()

    /**
     * 解析上报
     */
    open fun onReport(reportKey: String,
                      rate: Int,
                      limitRate: Long,
                      realTime: Boolean,
                      elapseTs: Long,
                      compressed: Boolean,
                      json: String) {
    }

    /**
     * 接收广播 Intent
     */
    abstract fun onReceive(context: Context, intent: Intent)
}
