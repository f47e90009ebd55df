/*
 * Screen opened through start, which passes an integer under the current key, defaulting to 0.
 * FLAG_ACTIVITY_NEW_TASK lets the caller's context be something other than an activity. Its
 * inherited hooks only set the layout.
 */
package com.melvira.www.function.registerloginnew

import android.content.Context
import android.content.Intent

import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class RegisterLoginNewActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_register_login_new)
    }

    override fun initData() {

    }

    override fun initPresent() {

    }

    override fun onViewClick() {

    }

    companion object {
        fun start(
            context: Context,
            current: Int = 0
        ) {
            val intent = Intent(context, RegisterLoginNewActivity::class.java)
            intent.putExtra("current", current)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
