/*
 * A TextView that shows one full string in which up to two substrings are drawn in a given colour,
 * made bold and made clickable, each with its own callback. The values come either from the
 * discoloration_* XML attributes, read once while the view is constructed, or from setContent at
 * run time. Both routes end in applyHighlight, which builds the spans and replaces the view's text
 * and movement method.
 */
package com.android.sdk.mod.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.android.sdk.mod.R

/**
 * 将总文字中的两段文字变色、加粗并可点击的TextView
 *
 */
class DiscolorationTextView : AppCompatTextView {

    // 需要变色的文字
    private var discolorationText1: String? = null
    /**
     * Either substring may be null or empty, and it then gets no styling.
     */
    private var discolorationText2: String? = null

    // 变色的颜色值
    private var discolorationColor = 0

    // 文本框总文字
    private var discolorationAllText: String? = null
    /**
     * Both callbacks start as no-ops and are read when a span is clicked, not when it is built, so
     * they can be assigned before or after the text is set.
     */
    var userClickCallback: () -> Unit = {}
    var privateClickCallback: () -> Unit = {}

    /**
     * The context is asserted non-null with !!, so passing null throws before the view exists.
     */
    constructor(context: Context?) : super(context!!) {
        initAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.DiscolorationTextView)
            discolorationColor = typedArray.getColor(
                R.styleable.DiscolorationTextView_discoloration_color,
                Color.WHITE
            )
            discolorationText1 = typedArray.getString(R.styleable.DiscolorationTextView_discoloration_color_text1)
            discolorationText2 = typedArray.getString(R.styleable.DiscolorationTextView_discoloration_color_text2)
            discolorationAllText = typedArray.getString(R.styleable.DiscolorationTextView_discoloration_all_text)
            typedArray.recycle()
            // Highlighting from XML needs a non-empty full text, at least one non-empty substring
            // and a colour other than 0; otherwise the view keeps whatever text it already had.
            if (!TextUtils.isEmpty(discolorationAllText)
                &&
                (!TextUtils.isEmpty(discolorationText1) || !TextUtils.isEmpty(discolorationText2)) && discolorationColor != 0
            ) {
                applyHighlight(discolorationAllText, discolorationText1, discolorationText2, discolorationColor)
            }
        }
    }

    /**
     * Sets the whole text with the two link texts highlighted in the given colour (as the
     * discoloration_* attributes do from XML).
     */
    fun setContent(allText: String, text1: String, text2: String, color: Int) {
        // Each call replaces the current text and movement method.
        applyHighlight(allText, text1, text2, color)
    }

    private fun applyHighlight(totalText: String?, matchText1: String?, matchText2: String?, color: Int) {
        val str = SpannableStringBuilder(totalText)
        // Each span starts at the first occurrence only. A substring that is unset or absent from
        // the total text has a start of -1 and gets no spans.
        val userStart = if (matchText1.isNullOrEmpty()) -1 else totalText!!.indexOf(matchText1)
        val privateStart = if (matchText2.isNullOrEmpty()) -1 else totalText!!.indexOf(matchText2)
        // With totalText "read A and B" and matchText1 "A", userStart is 5 and userEnd 6;
        // matchText2 "B" gives 11 and 12. When a start is -1 its end is never used, because every
        // setSpan below is guarded by start >= 0.
        val userEnd = userStart + (matchText1?.length ?: 0)
        val privateEnd = privateStart + (matchText2?.length ?: 0)
        if (userStart >= 0) str.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                userClickCallback()
            }
            override fun updateDrawState(ds: TextPaint) {
                // 去除点击文字的下划线
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (privateStart >= 0) str.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                privateClickCallback()
            }
            override fun updateDrawState(ds: TextPaint) {
                // 去除点击文字的下划线
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, privateStart, privateEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 使ClickableSpan可以响应点击
        movementMethod = LinkMovementMethod.getInstance()
        if (userStart >= 0) str.setSpan(
            ForegroundColorSpan(color),
            userStart,
            userEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (privateStart >= 0) str.setSpan(
            ForegroundColorSpan(color),
            privateStart,
            privateEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (userStart >= 0) str.setSpan(
            StyleSpan(Typeface.BOLD),
            userStart,
            userEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (privateStart >= 0) str.setSpan(
            StyleSpan(Typeface.BOLD),
            privateStart,
            privateEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The builder is assigned only after all spans are on it, so the view receives the
        // finished styled text in one step.
        text = str
    }
}
