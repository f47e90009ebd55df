/*
 * Lists the apps of one group and opens the tapped app in a web view. start nests the caller's
 * Bundle under "data", and initPresent expects a Data object in it under "datas". That object's
 * groupname titles the screen and its appinfolist feeds the adapter. A tap first sends a user who
 * is not logged in to RegisterLoginActivity, and a user with no cached idCard to ID approval,
 * before any app opens.
 */
package com.melvira.www.function.recycler

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.function.login.LoginManager
import com.melvira.www.function.more.Data
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import com.melvira.www.main.adapter.MoreAppAdapter
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.public_.PublicRequest
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.StringUtil

class RecyclerActivity : BaseActivity() {
    companion object {
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, RecyclerActivity::class.java)
            // The whole bundle goes in as one extra, so readers must call getBundleExtra("data")
            // and then look inside it.
            intent.putExtra("data", bundle)
            context.startActivity(intent)
        }
    }

    private var moreAppAdapter: MoreAppAdapter? = null

    override fun setContentView() {
        setContentView(R.layout.activity_recycyler)
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        PublicRequest.onCheckToken()
    }

    override fun initPresent() {
        val bundle = intent.getBundleExtra("data")
        val group =
                bundle!!.getSerializable("datas") as Data
        findViewById<TextView>(R.id.titleName).text = group.groupname

        moreAppAdapter =
                MoreAppAdapter(
                        group.appinfolist,
                        R.layout.item_recycyler
                )
        moreAppAdapter?.setOnItemClickListener { _: BaseQuickAdapter<Any, BaseViewHolder>, _: View, i: Int ->

            val isLogin = LoginManager.isLogin()
            if (!isLogin) {
                RegisterLoginActivity.start(this)
            } else {
                val idCard = CacheUtils.getString("idCard")
                // An idCard cached as empty or whitespace counts the same as a missing one.
                if (idCard.isNullOrBlank()) {
                    ActivityIntel.gotoApproveIdCardActivity(this)
                    return@setOnItemClickListener
                }
                // The position indexes the same appinfolist the adapter was built from.
                val app: FunctionsBean =
                        group.appinfolist[i]
                // "appid=<id>&" goes through Variable.getParameter and is combined with app_url by
                // StringUtil.replaceString.
                ActivityIntel.gotoWebView(this, StringUtil.replaceString(app.app_url, Variable.getParameter("appid=${app.id}" + "&")), app.app_name, "share", app.id)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@RecyclerActivity)
            adapter = moreAppAdapter
        }
    }

    override fun initData() {
    }

    override fun onViewClick() {
    }
}
