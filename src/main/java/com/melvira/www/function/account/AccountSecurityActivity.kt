package com.melvira.www.function.account

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.util.CacheUtils

class AccountSecurityActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AccountSecurityActivity::class.java)
            // No NEW_TASK flag is set, so context should be an Activity.
            context.startActivity(intent)
        }
    }

    override fun setContentView() {
        this.setContentView(R.layout.activity_user_account_security)
    }

    override fun initData() {
        val tvTitleName = findViewById<TextView>(R.id.titleName)
        tvTitleName.text = getString(R.string.account_and_security)

        val tvPhone = findViewById<TextView>(R.id.tvPhone)
        // The stored number needs at least 7 characters, or replaceRange(3, 7) below throws.
        val phone = CacheUtils.getString("telephone")

        // Mask the middle four digits of the phone number
        // e.g. "13812345678" becomes "138******5678", two characters longer.
        tvPhone.text = phone.replaceRange(3, 7, "******")
    }

    override fun initPresent() {

    }

    override fun onViewClick() {
        findViewById<TextView>(R.id.ivBack).setOnClickListener { finish() }

    }
}
