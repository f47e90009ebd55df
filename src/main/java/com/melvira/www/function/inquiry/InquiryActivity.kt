/*
 * Hosts the inquiry screen. It inflates the inquiry layout, wires the shared title bar's back
 * control to close the screen and sets the bar's title. It also hides the soft keyboard on touches
 * the activity itself receives. Other code opens it through the companion start method.
 */
package com.melvira.www.function.inquiry

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class InquiryActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_inquiry)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, InquiryActivity::class.java))
        }
    }

    /**
     * Hides the keyboard before default touch handling; the !! throws if the input method service
     * comes back null.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(
            currentFocus?.applicationWindowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        return super.onTouchEvent(event)
    }

    override fun initPresent() {
        findViewById<View>(R.id.bar).findViewById<TextView>(R.id.ivBack)
            .setOnClickListener {
                finish()
            }
        findViewById<View>(R.id.bar).findViewById<TextView>(R.id.titleName).text = "咨询业务"
    }

    override fun onViewClick() {
    }

    override fun initData() {
    }
}
