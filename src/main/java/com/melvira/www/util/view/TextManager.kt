/*
 * A FrameLayout that inflates select_textsize_view into itself and keeps one optional callback.
 * optionClickListener replaces any earlier callback, and null clears it.
 */
package com.melvira.www.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.melvira.www.R

class TextManager : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(
        context: Context, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // This content is what FontSettingPopWindow shows in its popup.
        LayoutInflater.from(context).inflate(R.layout.select_textsize_view, this, true)
        // Every constructor delegates to this one, so init always runs after the layout has been
        // inflated.
        init()
    }

    private var optionClickCallback: (() -> Unit)? = null
    private val configViewMap: MutableMap<Int, TextView> = mutableMapOf()
    fun optionClickListener(optionClickCallback: (() -> Unit)?) {
        this.optionClickCallback = optionClickCallback
    }

    private fun init() {

    }

}
