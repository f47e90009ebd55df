/*
 * Shows company details that CacheUtils returns for fixed keys, one TextView per key. BaseActivity
 * calls the hooks that set the layout, wire the back control and fill the fields. start is the way
 * other screens open it.
 */
package com.melvira.www.function.company

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.util.CacheUtils

class CompanyInfoActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_company_info)
    }

    override fun onViewClick() {
        // ivBack is looked up as a TextView, so the layout's view must be a TextView or subclass,
        // or the cast fails at runtime.
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.titleName).text = "企业信息"
        // Each field shows whatever CacheUtils holds under its key, so the screen only reflects
        // values stored there beforehand.
        findViewById<TextView>(R.id.tvLicencesn).text = CacheUtils.getString("licencesn")
        findViewById<TextView>(R.id.tvEntname).text = CacheUtils.getString("entname")
        findViewById<TextView>(R.id.tvUniscid).text = CacheUtils.getString("uniscid")
        findViewById<TextView>(R.id.tvEnttypeCn).text = CacheUtils.getString("enttypeCn")
        findViewById<TextView>(R.id.tvRegcap).text = CacheUtils.getString("regcap")
        findViewById<TextView>(R.id.tvOpto).text = CacheUtils.getString("opto")

    }

    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context, CompanyInfoActivity::class.java))
        }
    }
    override fun initPresent() {

    }
}
