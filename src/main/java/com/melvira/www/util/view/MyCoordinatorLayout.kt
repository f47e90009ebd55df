/*
 * Extends ConstraintLayout with no added behaviour; each constructor passes its arguments straight
 * to the matching ConstraintLayout constructor.
 */
package com.melvira.www.util.view

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

class MyCoordinatorLayout : ConstraintLayout {
    constructor(context: Context) : super(context){}


    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

}
