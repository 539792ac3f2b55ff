/*
 * Draws a filled bar from the left edge whose width is progress percent of the view's width, in
 * colorPrimary unless setColor changes it. onSizeChanged caches the size that onDraw uses, and
 * setProgress stores the value and invalidates to redraw.
 */
package com.brivotra.module.mine.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.lib.common.BaseApplication
import com.zm.module.mine.R

class ProgressView : View {

    private var paint: Paint? = null
    private var progress: Int = 0
    private var width: Int = 0
    private var height: Int = 0

    // 布局使用该类的构造函数
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // 初始化画笔

        initPaint()
    }

    constructor(context: Context) : super(context) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint?.isDither = true

        paint?.isAntiAlias = true
        paint?.strokeWidth = 10f
        paint?.color = ContextCompat.getColor(BaseApplication.instance(), R.color.colorPrimary)
    }

    override fun onDraw(canvas: Canvas) {
        // 绘制矩形区域(左上右下)
        paint?.let {
            // Integer math truncates: a width of 333 at progress 33 gives 333*33/100 = 109 px.
            canvas.drawRect(0f, 0f, (width * progress / 100).toFloat(), height.toFloat(), it)
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // 当控件大小发生改变的时候回调
        this.width = w
        this.height = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setColor(color: Int) {
        // Nothing is invalidated here, so the new colour appears only on the next redraw.
        paint?.color = color
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }
}
