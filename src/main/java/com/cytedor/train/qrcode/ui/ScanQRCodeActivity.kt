/*
 * Shows a camera QR-code scanner and routes each decoded text to a login screen, back to the
 * caller, or to a web view. The companion start asks for the camera permission first and only then
 * launches this screen for a result with request code 11, passing the "webEnter" flag. The camera
 * preview and scanning run between onStart and onStop. The QRCodeView delegate callbacks receive
 * the decoded text, and the llScan click toggles the flashlight.
 */
package com.cytedor.train.qrcode.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.tbruyelle.rxpermissions2.RxPermissions
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.modules.qrcode.QRCodeLoginActivity
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.UIHelper

import kotlinx.android.synthetic.main.activity_scan_qrcode.*

class ScanQRCodeActivity : BaseActivity(), QRCodeView.Delegate {

    // Read from the "webEnter" extra that start sets. When true, a scanned text is handed back to
    // the caller; otherwise it is opened in a web view.
    private var isWebEnter: Boolean = false

    override fun setContentView() {
        setContentView(R.layout.activity_scan_qrcode)

        isWebEnter = intent.getBooleanExtra("webEnter", false)
    }

    override fun initData() {
    }

    // Flashlight state flipped by each llScan tap. It starts false, so the first tap turns the
    // light on.
    private var isChecked : Boolean = false

    override fun initPresent() {
        ivBack.setOnClickListener { finish() }

        llScan.setOnClickListener {


            if (!isChecked){
                zxingView.openFlashlight()
                tvLightHint.text = "轻点关闭"
                isChecked = true
            }else{
                zxingView.closeFlashlight()
                tvLightHint.text = "轻点照亮"
                isChecked = false
            }
        }

        // Without this registration, scan results and camera-open errors never reach this
        // activity.
        zxingView.setDelegate(this)
    }

    override fun onScanQRCodeSuccess(result: String?) {

        if (result == null) {
            throw NullPointerException()
        }

        // This check runs before isWebEnter, so a text containing "nccb" goes to
        // QRCodeLoginActivity even when the screen was opened for a result.
        if (result.contains("nccb")) {
            QRCodeLoginActivity.start(this, "", result)
            finish()
            return
        }

        if (isWebEnter) {
            val intent = Intent()
            intent.putExtra("result", result)
            // The caller that launched through start with request code 11 gets result code 11 and
            // reads the text from the "result" extra.
            setResult(11, intent)
            finish()
        } else {
            ActivityIntel.gotoWebView(this, result, "");
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
        finish()
    }

    override fun onViewClick() {

    }

    // Scanning starts here and stops in onStop, so the camera runs only while the screen is
    // visible.
    override fun onStart() {
        super.onStart()
        startScan()
    }

    override fun onStop() {
        super.onStop()
        endScan()
    }

    override fun onDestroy() {

        zxingView.onDestroy()
        if (ckFlashlight.isChecked) {
            zxingView.closeFlashlight()
        }
        super.onDestroy()
    }

    fun startScan() {
        zxingView.startCamera()
        zxingView.startSpotAndShowRect()
    }

    fun endScan() {
        zxingView.stopCamera() // 关闭摄像头预览
        zxingView.stopSpotAndHiddenRect() // 隐藏扫描框
    }

    companion object {
        fun start(context: Context, webEnter: Boolean) {
            // The context must be an Activity or this cast throws. If permission is refused, a
            // toast appears and the system settings open instead of the scanner.
            RxPermissions(context as Activity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            val intent = Intent(context, ScanQRCodeActivity::class.java)
                            intent.putExtra("webEnter", webEnter)
                            context.startActivityForResult(intent,11);
                        } else {
                            UIHelper.showToastAsCenter(context, "请确认已打开相机权限");
                            ActivityIntel.gotoOSSetting()
                        }
                    }

        }
    }
}
