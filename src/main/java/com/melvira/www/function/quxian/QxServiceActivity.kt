/*
 * Shows a screen built from the activity_quxian layout, opened through start, with a back control
 * that finishes the activity.
 */
package com.melvira.www.function.quxian

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.util.StatusBarUtil

class QxServiceActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, QxServiceActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun setContentView() {
        setContentView(R.layout.activity_quxian)
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart rather than once at creation, so the dark status bar setting is
        // applied again each time the screen becomes visible.
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    override fun initPresent() {
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }

    override fun onViewClick() {
    }
}
