/*
 * Builds the about screen: it sets the layout and title, shows the app version, and wires the back
 * button, an image dialog and two agreement links. initData reads views from the layout, so
 * setContentView must run before it.
 */
package com.melvira.www.function.setting

import android.content.Context
import android.content.Intent

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.VersionUtil
import com.melvira.www.util.view.MyAlertDialog

import kotlinx.android.synthetic.main.activity_aboutus.*

class AboutUsActivity : BaseActivity() {
    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_aboutus)
        titleName.text = "关于我们"
    }

    override fun initData() {
        ivBack.setOnClickListener {
            finish()
        }
        var tip = StringBuilder()
        // The "v" prefix is added only when Variable.HTTPS equals Variable.HTTPS_; for version
        // name 1.2.0 the label ends in "v1.2.0 " in that case and in "1.2.0 " otherwise, with a
        // trailing space either way.
        tip.append(
            if (Variable.HTTPS == Variable.HTTPS_) "当前版本:v" else "当前版本:"
        ).append(VersionUtil.getVersionName(this)).append(' ')
        version_code.text = tip.toString()
        message_setting.setOnClickListener {
            var dialog =
                MyAlertDialog(this, R.layout.dialog_img_)
                    .setTitle("二维码")
            dialog.setContent("").setPositiveButton("").setNegativeButton("").show()
            // This is set after show(), so a tap outside the dialog can close it.
            dialog.setCanceledOnTouchOutside(true)
        }
        userAgreement.setOnClickListener {
            // Each agreement row passes a fixed page address and its own title to
            // ActivityIntel.gotoWebView.
            ActivityIntel.gotoWebView(this, "https://portal.example/legal/user-agreement.html", "用户协议")
        }
        privacyAgreement.setOnClickListener {
            ActivityIntel.gotoWebView(this, "https://portal.example/legal/privacy-agreement.html", "隐私协议")
        }
    }

    // No presenter is set up for this screen.
    override fun initPresent() {

    }

    override fun onViewClick() {

    }
}
