/*
 * Builds styled text. Two functions append a piece of text to a SpannableStringBuilder and cover
 * exactly that new range with the given CharacterStyle spans, and the second also doubles the
 * size. The third wraps a string and colours one range of it.
 */
package com.melvira.www.util

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

object TextStyleHelper {
    /**
     * 在构造器里添加文本及其样式
     *
     * @param text    文本字符
     * @param builder SpannableStringBuilder
     * @param styles  文本样式
     */
    fun appendWithSpan(
        text: String,
        builder: SpannableStringBuilder,
        vararg styles: CharacterStyle
    ) {
        // Empty text returns before appending, so no zero-length span is set.
        if (TextUtils.isEmpty(text)) {
            return
        }
        // The lengths before and after the append bound just the new text. Appending "cd" to "ab"
        // gives spans from 2 to 4. EXCLUSIVE_EXCLUSIVE means text later inserted at either edge is
        // not styled.
        val startPosition = builder.length
        builder.append(text)
        val endPosition = builder.length

        for (style in styles) {
            builder.setSpan(style, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun appendWithDoubleSizeSpan(
        text: String,
        builder: SpannableStringBuilder,
        vararg styles: CharacterStyle
    ) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val startPosition = builder.length
        builder.append(text)
        val endPosition = builder.length

        for (style in styles) {
            builder.setSpan(style, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Added after the caller's styles on the same range, so the appended text is shown at
        // twice the surrounding size.
        builder.setSpan(
            RelativeSizeSpan(2f),
            startPosition,
            endPosition,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    fun getSpannableString(
        content: String,
        color: Int,
        start: Int,
        end: Int
    ): SpannableString {
        val spannableString = SpannableString(content)
        // start and end must lie within content with start ≤ end, or setSpan throws.
        // EXCLUSIVE_INCLUSIVE makes text later inserted at end take the colour, but not text
        // inserted at start.
        spannableString.setSpan(
            ForegroundColorSpan(color),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannableString
    }
}
