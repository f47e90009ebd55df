/*
 * Opens a screen that inflates the forgot-password layout and carries a title string from the
 * caller; initPresent, initData and onViewClick do nothing here.
 */
package com.melvira.www.function.forgetPassword

import android.content.Context
import android.content.Intent

import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class ForgetPassWordActivity: BaseActivity() {
    companion object {
        fun start(context: Context, title: String) {
            val intent = Intent(context, ForgetPassWordActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    /**
     * Reads the "title" extra that start puts in, returning null when the activity was launched
     * without it.
     */
    fun getTitleName(): String? {
        return intent?.getStringExtra("title")
    }

    override fun initPresent() {}

    override fun initData() {}

    override fun onViewClick() {}

    override fun setContentView() {
        setContentView(R.layout.activity_forget_password)
    }
}
