/*
 * Started through start(), which puts the given transaction id into the intent under the tranId
 * key. The screen only sets the activity_nophone_login layout, and its click, data and presenter
 * hooks are empty.
 */
package com.melvira.www.function.registerloginnew.noPhoneLogin

import android.content.Context
import android.content.Intent

import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class NoPhoneLoginNewActivity : BaseActivity() {
    companion object {
        private var TRAN_ID = "tranId"

        fun start(context: Context, tranId: String) {
            val intent = Intent(context, NoPhoneLoginNewActivity::class.java)
            intent.putExtra(TRAN_ID, tranId)
            context.startActivity(intent)
        }
    }
    override fun setContentView() {
        setContentView(R.layout.activity_nophone_login)
    }

    override fun onViewClick() {
    }

    override fun initData() {
    }

    override fun initPresent() {
    }

}
