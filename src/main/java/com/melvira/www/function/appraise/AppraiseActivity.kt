/*
 * Shows the scene appraisal screen. It inflates its layout, puts a fixed title in the header text
 * view and goes back when the back view is tapped, and start opens it from any Context.
 */
package com.melvira.www.function.appraise

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class AppraiseActivity :BaseActivity(){

    override fun setContentView() {
        setContentView(R.layout.activity_appraise)
    }

    override fun setTitle(title: CharSequence) {
        findViewById<TextView>(R.id.titleName).text = title
    }

    override fun initData() {
        findViewById<TextView>(R.id.titleName).text = "场景评价"
    }

    override fun onViewClick() {
        val tvBack = findViewById<TextView>(R.id.ivBack)
        tvBack.setOnClickListener({
            onBackPressed()
        })


    }
    override fun initPresent() {
    }

    companion object {
        /**
         * Builds an explicit intent with no extras or flags, so the screen opens without any input
         * data.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AppraiseActivity::class.java))
        }
    }

}
