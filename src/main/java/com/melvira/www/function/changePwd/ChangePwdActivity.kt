/*
 * Screen that only inflates activity_change_find; it loads no data, sets up no presenter and binds
 * no clicks, and start opens it from any Context with a plain Intent.
 */
package com.melvira.www.function.changePwd

import android.content.Context
import android.content.Intent
import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class ChangePwdActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_change_find)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePwdActivity::class.java))
        }
    }

    override fun initData() {

    }

    override fun initPresent() {


    }


    override fun onViewClick() {
    }
}
