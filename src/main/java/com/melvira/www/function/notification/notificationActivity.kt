/*
 * Message settings screen that runs notification.judge when it is set up. It runs it again in
 * onRestart, so each return to the screen refreshes it.
 */
package com.melvira.www.function.notification

import android.content.Context
import android.content.Intent

import com.melvira.www.R
import com.melvira.www.base.BaseActivity

import kotlinx.android.synthetic.main.activity_notification.*

class notificationActivity : BaseActivity() {


    override fun setContentView() {
        setContentView(R.layout.activity_notification)
        // The back button only closes this screen.
        ivBack.setOnClickListener { finish() }
    }


    override fun initPresent() {
        notification.judge(this)

        titleName.text = "消息设置"
    }

    override fun initData() {
    }

    override fun onRestart() {
        super.onRestart()
        notification.judge(this)
    }

    override fun onViewClick() {


    }
    companion object{
        fun start(context: Context) {
            context.startActivity(Intent(context, notificationActivity::class.java))
        }
    }
}
