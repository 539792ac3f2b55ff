/*
 * Checks which parts of a DiscolorationTextView's text become ClickableSpan links, both when it is
 * built from XML attributes and after setContent. links lists the text under each span, in the
 * order getSpans returns them.
 */
package com.android.sdk.mod.ui.view

import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import com.android.sdk.mod.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiscolorationTextViewTest {
    private fun links(view: DiscolorationTextView): List<String> {
        val text = view.text as Spanned
        return text.getSpans(0, text.length, ClickableSpan::class.java)
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
    }

    @Test
    fun aLinkTextThatIsUnsetOrNotInTheTextIsLeftPlain() {
        // Only the first link text is given, so the second is unset and exactly one link is
        // expected.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.discoloration_all_text, "Read the terms first.")
            .addAttribute(R.attr.discoloration_color, "#1A73E8")
            .addAttribute(R.attr.discoloration_color_text1, "terms")
            .build()
        val view = DiscolorationTextView(RuntimeEnvironment.getApplication(), attrs)
        assertEquals(listOf("terms"), links(view))

        // "privacy policy" does not occur in the text, so no span may be made for it and the text
        // itself must stay unchanged.
        view.setContent("Read the terms first.", "terms", "privacy policy", Color.BLUE)
        assertEquals("Read the terms first.", view.text.toString())
        assertEquals(listOf("terms"), links(view))
    }
}
