/*
 * Hosts the real-name authentication screen. `start` opens it for a result with request code 12.
 * On setup it asks for the camera permission and closes if the permission is refused. The back
 * button returns `isSucceed` to the caller as the `"isAuth"` extra, with result code 12.
 * `isSucceed` changes only through `setSucceed`.
 */
package com.melvira.www.approve

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.tbruyelle.rxpermissions2.RxPermissions
import com.melvira.www.R
import com.melvira.www.base.BaseActivity

import kotlinx.android.synthetic.main.activity_authentication.*

class AuthenticationActivity : BaseActivity() {
    private var isSucceed = false

    companion object {
        fun start(context: Context) {
            // The cast below throws `ClassCastException` unless the context is an `Activity`,
            // since only an `Activity` can start another for a result.
            val intentAuth = Intent(context, AuthenticationActivity::class.java)
            (context as Activity).startActivityForResult(intentAuth, 12)
        }
    }

    @SuppressLint("CheckResult")
    override fun setContentView() {
        setContentView(R.layout.activity_authentication)
    }

    fun setSucceed(isSucceed: Boolean) {
        this.isSucceed = isSucceed
    }

    override fun initPresent() {
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe {
                // A refused camera permission closes the screen without setting a result.
                if (!it) finish()
            }
        bar.findViewById<TextView>(R.id.ivBack).setOnClickListener {
            val intent = Intent()
            // Encodes the flag as a string, where `"1"` means succeeded and `"0"` covers both
            // failure and never set.
            intent.putExtra("isAuth", if (isSucceed) "1" else "0")
            setResult(12, intent)
            finish()
        }
        bar.findViewById<TextView>(R.id.titleName).text = "实名认证"
    }

    override fun onViewClick() {

    }

    override fun initData() {
    }

    class IsSucceedEvent {
        var isSucceed = false
    }
}
