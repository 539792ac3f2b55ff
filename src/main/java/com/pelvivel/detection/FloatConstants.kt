/*
 * Holds four compile-time float constants, read through the companion object without an instance.
 */
package com.pelvivel.detection

// 常用浮点值常量
class FloatConstants {
    companion object {
        const val zero: Float = 0.0f
        const val minusOne: Float = -1.0f
        const val one: Float = 1.0f
        const val minusTwo: Float = -2.0f
    }
}
