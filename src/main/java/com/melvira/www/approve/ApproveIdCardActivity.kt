/*
 * Host screen for the real-name ID card flow. During setup it asks for the camera permission and
 * closes itself if the user refuses. It also wires the bar's back button and sets the title.
 */
package com.melvira.www.approve

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.tbruyelle.rxpermissions2.RxPermissions
import com.melvira.www.R
import com.melvira.www.base.BaseActivity

/**
 * 实名认证
 */
class ApproveIdCardActivity : BaseActivity() {
    companion object {
        /**
         * Launches the screen with a plain Intent, so no extras reach it.
         */
        fun start(context: Context) {
            val intent = Intent(context, ApproveIdCardActivity::class.java)
            context.startActivity(intent)
        }
    }
    class IsSucceedEvent {
        var isSucceed = false
    }
    override fun setContentView() {
        setContentView(R.layout.activity_approve_idcard)
    }

    override fun initData() {

    }

    override fun onViewClick() {

    }

    override fun initPresent() {
        // 权限申请
        val rxPermissions = RxPermissions(this)
        // 必须申请的权限
        val permission = Manifest.permission.CAMERA
        // The permission request completes asynchronously. A denial finishes the activity, and a
        // grant leaves it open.
        rxPermissions.request(permission)
            .subscribe {
                if (!it) {
                    finish()
                }
            }
        // Both views are looked up inside the bar view, so these ids must exist within that
        // layout.
        findViewById<View>(R.id.bar).findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.bar).findViewById<TextView>(R.id.titleName).text = "实名认证"
    }
}
