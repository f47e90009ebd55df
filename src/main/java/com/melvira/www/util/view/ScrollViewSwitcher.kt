/*
 * A vertical text ticker built on a ViewSwitcher whose children are vertical LinearLayouts of two
 * single-line TextViews, fed from parallel lists of texts and tag labels. A Handler drives it:
 * each tick fills the hidden child with the next entry of every list, slides it up into view, and
 * schedules the next tick. Calls go in order: setAnimTime installs the factory and animations,
 * setTextStillTime builds the Handler, then setTextList, then startAutoScroll. Each entry is drawn
 * as its text after a bitmap of its tag.
 */
package com.melvira.www.util.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.util.UIHelper
import com.melvira.www.util.VerticalAlignTextSpan

@SuppressLint("HandlerLeak")
class ScrollViewSwitcher : ViewSwitcher, ViewSwitcher.ViewFactory {
    private val FLAG_STOP_AUTO_SCROLL = 1
    private val FLAG_START_FIRST_SCROLL = 2
    private val FLAG_START_AUTO_SCROLL = 0
    private val mTextSize: Float = 11f
    private val mPadding: Int = 1
    private val textColor = ContextCompat.getColor(context,R.color.c74)
    private val maxLines: Int = 1
    /**
     * One index shared by all lists and raised once on each tick; setTextList
     * resets it to -1.
     */
    private var currentId = -1
    private var mHandler: Handler? = null
    private var textLists: List<ArrayList<String>>? = null

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context, attrs: AttributeSet?
    ) : super(context, attrs)

    /**
     * Takes effect only before setTextList; once a list is set it changes nothing and returns
     * false. Incoming views slide up from 200 pixels below, and outgoing ones leave 200 pixels
     * upward.
     */
    fun setAnimTime(animDuration: Long): Boolean {
        if (textLists == null) {
            //动画效果设置
            setFactory(this)
            val inAnim = TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f)
            inAnim.duration = animDuration
            inAnim.interpolator = AccelerateInterpolator()
            val outAnim = TranslateAnimation(0.0f, 0.0f, 0.0f, -200.0f)
            outAnim.duration = animDuration
            outAnim.interpolator = AccelerateInterpolator()
            setInAnimation(inAnim)
            setOutAnimation(outAnim)
            return true
        }
        return false
    }

    fun setTextStillTime(time: Long, tags: MutableList<ArrayList<String>>) {
        // FLAG_START_FIRST_SCROLL posts the first tick with no delay. Each FLAG_START_AUTO_SCROLL
        // tick shows the next entries and posts the following tick after time milliseconds.
        // FLAG_STOP_AUTO_SCROLL removes the pending tick. tags[i][j] labels entry j of text list
        // i. Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        mHandler = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                val what = msg.what
                if (what == FLAG_START_AUTO_SCROLL) {
                    setText(tags)
                    mHandler!!.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, time)
                } else if (what == FLAG_STOP_AUTO_SCROLL) {
                    mHandler!!.removeMessages(FLAG_START_AUTO_SCROLL)
                } else if (what == FLAG_START_FIRST_SCROLL) {
                    mHandler!!.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, 0)
                }
            }
        }
    }

    private fun setText(tags: MutableList<ArrayList<String>>) {
        try {
            // nextView is the child not on screen, so its text is set before showNext animates it
            // in.
            val layout = nextView as LinearLayout
            var position = 0
            // currentId starts at -1, so the first tick uses index 0.
            currentId += 1
            textLists!!.forEach {
                // The list at position i fills the i-th TextView. An empty list leaves that
                // TextView showing what it showed last time.
                val textView = layout.getChildAt(position) as TextView
                if (it.size > 0) {
                    // With two lists of size 3, the first tick shows index 0 of each, the second 1.
                    val mod = currentId % it.size
                    textView.text = setContentAndTag(it[mod], tags[position][mod])
                }
                position++
            }
            showNext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTextList(list: List<ArrayList<String>>) {
        this.textLists = list
        this.currentId = -1
    }

    fun startAutoScroll() {
        if (textLists != null) {
            // setTextStillTime must have run first, since the Handler is used without a null
            // check. With no list set, nothing starts.
            mHandler!!.sendEmptyMessage(FLAG_START_FIRST_SCROLL)
        }
    }

    fun stopAutoScroll() {
        mHandler!!.sendEmptyMessage(FLAG_STOP_AUTO_SCROLL)
    }

    override fun makeView(): View {
        val linearLayout = LinearLayout(context)
            .apply { orientation = LinearLayout.VERTICAL }
        val textView1 = newTextView()
        val textView2 = newTextView()
        newLineView()
        linearLayout.addView(textView1)
        linearLayout.addView(textView2)

        linearLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY
        )

        return linearLayout
    }

    private fun newTextView(): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.maxLines = maxLines
        // Text is limited to one line, at most 17 ems wide, and cut with an ellipsis at the end.
        textView.maxEms = 17
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.isSingleLine = true
        textView.setPadding(mPadding, mPadding, mPadding, mPadding)
        textView.setTextColor(textColor)
        textView.textSize = mTextSize
        textView.isClickable = false
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        layoutParams.setMargins(0, UIHelper.dip2Pixel(5), 0, UIHelper.dip2Pixel(2))
        textView.layoutParams = layoutParams

        return textView
    }

    private fun newLineView(): TextView {
        //底线
        val textView = TextView(context)
        textView.gravity = Gravity.BOTTOM
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.hui))
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dip2Pixel(1), 1.0f)
        layoutParams.setMargins(0, UIHelper.dip2Pixel(8), 0, UIHelper.dip2Pixel(2))
        textView.layoutParams = layoutParams

        return textView
    }

    private fun setContentAndTag(content: String, tags: String): SpannableString {
        val text = StringBuffer()
        // The leading spaces give the tag image a first character to replace. The vertical-align
        // span covers the whole text.
        text.append("    $content")
        val spannableString = SpannableString(text)
        val verticalAlignTextSpan = VerticalAlignTextSpan(UIHelper.dip2Pixel(12))
        spannableString.setSpan(verticalAlignTextSpan, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        @SuppressLint("InflateParams") val viewTag =
            LayoutInflater.from(context).inflate(R.layout.marquee_item, null)
        val tv: TextView = viewTag.findViewById(R.id.tv_tag)
        tv.text = tags
        val bitmap = convertViewToBitmap(viewTag)
        val bitmapDrawable = BitmapDrawable(AppBaseContext.instance.resources, bitmap)
        // The bounds come from the tag TextView's right and bottom edges inside the laid-out tag
        // view.
        bitmapDrawable.setBounds(0, 0, tv.right, tv.bottom)

        spannableString.setSpan(ImageSpan(bitmapDrawable, DynamicDrawableSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    private fun convertViewToBitmap(view: View): Bitmap {
        // The detached view is measured with no size limits and laid out at its measured size, so
        // it has real dimensions before its drawing cache is built.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        return view.drawingCache
    }
}
