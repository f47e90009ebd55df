/*
 * Shows the gesture-lock layout under a fixed top-bar title; the data, presenter and click hooks
 * are empty, so the screen only displays.
 */
package com.melvira.www.function.PatternLocker

import android.content.Context
import android.content.Intent
import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class PatternLockerActivity: BaseActivity() {

    override fun setContentView() {
        this.setContentView(R.layout.activity_locker)
        this.setTopBar("设置手势密码")
    }

    override fun initData() {

    }

    override fun initPresent() {

    }

    override fun onViewClick() {

    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PatternLockerActivity::class.java)
            // NEW_TASK lets start be called from a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}
