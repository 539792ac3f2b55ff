/*
 * Gives report messages a log hook; its body discards every message.
 */
package com.rp.module.datareport

/**
 * 大数据上报的log输出
 */
object BigDataReportLogger {

    const val TAG = "BigDataReportTag"

    fun log(msg: String, tag: String = TAG) {
        // 输出已关闭
    }
}
