/*
 * Screen opened through start, which puts the given tranId into the launch intent under the tranId
 * key and starts it from the caller's context. Its BaseActivity hooks only set the layout.
 */
package com.melvira.www.function.registerlogin.noPhoneLogin

import android.content.Context
import android.content.Intent

import com.melvira.www.R
import com.melvira.www.base.BaseActivity

class NoPhoneLoginActivity : BaseActivity() {


    override fun setContentView() {
        setContentView(R.layout.activity_nophone_login)
    }

    override fun initData() {
    }

    override fun onViewClick() {
    }

    override fun initPresent() {

    }

    companion object{
        private var TRAN_ID = "tranId"
        fun start(context: Context, tranId: String){
            val intent = Intent(context, NoPhoneLoginActivity::class.java)
            intent.putExtra(TRAN_ID, tranId)
            context.startActivity(intent)
        }
    }

}
