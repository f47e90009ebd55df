package com.todosoft.citybrain.util

import android.graphics.Color

object UiUtil {

    /**
     * Scales the color's alpha by fraction (clamped to 0..1), e.g. WHITE with 0.5f is half
     * transparent white.
     */
    fun changeAlpha(color: Int, fraction: Float): Int {
        val alpha = (Color.alpha(color) * fraction.coerceIn(0f, 1f)).toInt()
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }
}
