/*
 * Inflates item_home_scene1, sizes its four image views from the screen width, and sends clicks on
 * all of them through one optional callback. The view itself is the click listener, and onClick
 * passes on the clicked view, so the caller tells the images apart by view or id.
 */
package com.melvira.www.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvira.www.R
import com.melvira.www.util.DimenUtil

class SceneView : ConstraintLayout, View.OnClickListener {
    constructor(context: Context) : this(context, null)
    constructor(
        context: Context, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.item_home_scene1, this, true)
        setLoadImage()
    }

    private fun setLoadImage() {
        // All four images get the same percent and ratio. On a 1080-pixel-wide screen, 1080 ×
        // 0.44504023 ≈ 480.6 gives width 480, and 480.6 / 2.128205 ≈ 225.8 gives height 225, both
        // truncated by toInt.
        setImageViewInfo(0.44504023f, 2.128205f, findViewById(R.id.ivLeft))
        setImageViewInfo(0.44504023f, 2.128205f, findViewById(R.id.ivLeftBottom))

        setImageViewInfo(0.44504023F, 2.128205F, findViewById(R.id.ivRightTop))
        setImageViewInfo(0.44504023f, 2.128205f, findViewById(R.id.ivRightBottom))

        findViewById<ImageView>(R.id.ivRightBottom).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRightTop).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLeftBottom).setOnClickListener(this)
    }

    private fun setImageViewInfo(
        percent: Float, ratio: Float, view: View
    ) {
        // Height is width / ratio, so ratio is width over height.
        val screenWidth = DimenUtil.getScreenWidth()
        val width = screenWidth * percent
        // The view must already have layout params, as views inflated from the layout do. They are
        // changed and set back so the new size is applied.
        val layoutParams = view.layoutParams
        layoutParams.width = width.toInt()
        layoutParams.height = (width / ratio).toInt()
        view.layoutParams = layoutParams
    }

    /**
     * All four images share this handler; a click while onClickCallBack is null does nothing.
     */
    override fun onClick(v: View) {
        onClickCallBack?.let { it(v) }
    }

    var onClickCallBack: ((View) -> Unit)? = null
    /**
     * JvmName is needed because the property's own setter already has the JVM signature
     * setOnClickCallBack.
     */
    @JvmName("onClickCallBack") fun setOnClickCallBack(callBack: (View) -> Unit) { onClickCallBack = callBack }
}
