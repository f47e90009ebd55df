/*
 * Shows a TextManager view in a full-width popup that drops down from an anchor view and passes
 * the caller's callback to it. The popup takes focus and closes on touches outside it.
 */
package com.melvira.www.util.view

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.melvira.www.base.AppBaseContext
import com.melvira.www.util.UIHelper

class FontSettingPopWindow {
    @SuppressLint("InflateParams")
    fun showFontSettingPopupWindow(anchor: View, function: (() -> Unit)?) {
        // TextManager is built from the application context, not the anchor's context.
        val textManager = TextManager(AppBaseContext.instance.application)
        textManager.optionClickListener(function)
        // focusable lets the popup take key and touch focus.
        val pop = PopupWindow(textManager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        pop.isTouchable = true
        pop.isOutsideTouchable = true
        pop.setBackgroundDrawable(
            BitmapDrawable(AppBaseContext.instance.resources, null as Bitmap?)
        )
        // Opens 5dp below the anchor's bottom-left corner, with no horizontal shift.
        pop.showAsDropDown(anchor, UIHelper.dip2Pixel(0), UIHelper.dip2Pixel(5))
    }
}
