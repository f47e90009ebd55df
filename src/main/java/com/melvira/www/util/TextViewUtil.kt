/*
 * Shows a drawable at the right-hand (end) side of a TextView, with a padding of 15 px by default.
 */
package com.melvira.www.util

import android.content.Context
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class TextViewUtil {
    companion object {
        fun setCompoundDrawable(
            @DrawableRes drawable: Int,
            context: Context,
            textView: TextView,
            padding: Int = 15
        ) {
            val icon = ContextCompat.getDrawable(context, drawable)
            // Bounds must be set by hand for setCompoundDrawables. An id that yields no drawable
            // makes !! throw.
            icon!!.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
            textView.setCompoundDrawables(null, null, icon, null)
            textView.compoundDrawablePadding = padding
        }

    }
}
