/*
 * Sets a TextView's text and paints it with a top-to-bottom gradient one text size tall, from
 * startColor to endColor; type 0 clamps past that height, and any other value, null included,
 * repeats it.
 */
package com.lib.common.util

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/**
 * 用于设定字体渐变色
 */
fun  TextView.setTextColorShade(
    textStr: String, startColor: String,
    endColor: String, type: Int? = 0
) {
    setText(textStr)
    val gradientHeight: Float = paint.textSize
    val startColor = Color.parseColor(startColor)
    val endColor = Color.parseColor(endColor)
    val tileMode: Shader.TileMode =
        if (type == 0) Shader.TileMode.CLAMP else Shader.TileMode.REPEAT
    val mLinearGradient =
        LinearGradient(0f, 0f, 0f, gradientHeight, startColor, endColor, tileMode)
    paint.setShader(mLinearGradient);
    invalidate();

}
