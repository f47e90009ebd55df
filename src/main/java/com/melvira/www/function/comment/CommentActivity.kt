/*
 * Hosts the scene evaluation screen, opened through start with a list of OptionsPickerInfo put in
 * the intent under the "options" key. On setup it requests the camera permission and closes itself
 * if refused, wires the title bar inside the bar view, and hides the soft keyboard on touches that
 * reach the activity.
 */
package com.melvira.www.function.comment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.main.feedback.OptionsPickerInfo

class CommentActivity : BaseActivity() {

    companion object {
        /**
         * The list is cast to an ArrayList of Parcelable, so callers must pass an ArrayList at
         * runtime.
         */
        fun start(context: Context, optionsPickerData: List<OptionsPickerInfo>) {
            val intent = Intent(context, CommentActivity::class.java)
            intent.putParcelableArrayListExtra(
                "options", optionsPickerData as java.util.ArrayList<out Parcelable?>?
            )
            context.startActivity(intent)
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_comment)
    }

    override fun onViewClick() {
    }

    override fun initPresent() {
        val rxPermission = RxPermissions(this)
        // The subscriber gets one boolean for the single requested permission; false closes the
        // screen.
        rxPermission.request(
            Manifest.permission.CAMERA
        ).subscribe { granted ->
            if (!granted) {

                finish()
            }
        }

        findViewById<View>(R.id.bar).findViewById<TextView>(R.id.ivBack).setOnClickListener {

            finish()
        }

        findViewById<View>(R.id.bar).findViewById<TextView>(R.id.titleName).setText("场景评价")
    }

    /**
     * Runs for touches no child view consumed, so tapping empty space dismisses the keyboard; with
     * no focused view the token passed is null.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(
            this.currentFocus?.applicationWindowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        return super.onTouchEvent(event)
    }

    override fun initData() {
    }
}
