/*
 * Shows a CTID authentication guide screen: initPresent sets the top bar title and scales the
 * guide image to full screen width at a 750:7500 aspect ratio. The companion start launches it
 * from any Context.
 */
package com.melvira.www.approve

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.util.DimenUtil

class CtidApproveActivity : BaseActivity() {
    override fun setContentView() {
     setContentView(R.layout.activity_ctid)
    }

    override fun initData() {
    }

    override fun initPresent() {
        setTopBar("CTID认证操作指南")
        val img = findViewById<ImageView>(R.id.img)
        resetWidthHeight(img,750,7500)
    }

    override fun onViewClick() {

    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CtidApproveActivity::class.java)
            context.startActivity(intent)
        }
    }
    fun resetWidthHeight(view: View, widthX: Int, heightY: Int, space: Float = 0f){
        // Height keeps the aspect ratio, e.g. width 1080 with space 0 gives 1080/750*7500 = 10800;
        // fresh params carry no constraints.
        val layoutParams = ConstraintLayout.LayoutParams((DimenUtil.getScreenWidth() - space).toInt(), ((DimenUtil.getScreenWidth() - space)/widthX*heightY).toInt())
        view.layoutParams = layoutParams
    }
}
