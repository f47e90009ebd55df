/*
 * Backs the register/login screen: it inflates activity_register_login, and its other lifecycle
 * hooks do nothing. The companion start helper launches RegisterLoginNewActivity instead of this
 * class and passes the tab index in the "current" extra.
 */
package com.melvira.www.function.registerlogin

import android.content.Context
import android.content.Intent

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity

class RegisterLoginActivity : BaseActivity(){

    companion object {
        // Opens the new register/login screen on the given tab
        fun start(
            context: Context,
            current: Int = 0
        ) {
            val intent = Intent(context, RegisterLoginNewActivity::class.java)
            intent.putExtra("current", current)
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context such as the application context. Assigning the flag replaces
            // any earlier flags.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_register_login)
    }

    override fun initPresent() {
    }

    override fun initData() {

    }

    override fun onViewClick() {
    }

}
