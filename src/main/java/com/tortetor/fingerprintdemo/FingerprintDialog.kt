/*
 * Runs fingerprint authentication inside a dialog on top of an EmptyActivity, using a CryptoObject
 * built from the cipher given to setCipher. setCipher must be called before the dialog resumes,
 * because startListening uses mCipher there. Each onResume starts a session with a fresh
 * CancellationSignal, and onPause or the cancel button cancels it. isSelfCancelled lets the error
 * callback ignore cancellations made here. Success, lockout or cancel finish the host activity,
 * and for type "login" cancel and lockout each send a different local logout broadcast.
 */
package com.tortetor.fingerprintdemo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.function.biologyApprove.EmptyActivity
import com.melvira.www.network.BroadcastAction

import javax.crypto.Cipher

/**
 * Only the value "login" changes behaviour: it makes cancel and lockout send local broadcasts.
 */
class FingerprintDialog(var type: String) : DialogFragment() {
    @SuppressLint("NewApi")
    private lateinit var mCipher: Cipher
    /**
     * Set by a cast in onAttach, so attaching this dialog to any other activity type throws
     * ClassCastException.
     */
    private lateinit var mActivity: EmptyActivity
    private lateinit var fingerprintManagerCompat: FingerprintManagerCompat
    private lateinit var errorMsg: TextView
    private lateinit var cancel: TextView
    private var isSelfCancelled = false
    /**
     * A new signal is created for every session, because a cancelled signal is not reused.
     */
    private lateinit var mCancellationSignal: CancellationSignal

    //绑定cipher
    @SuppressLint("NewApi")
    fun setCipher(cipher: Cipher) {
        mCipher = cipher
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as EmptyActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on mActivity, which is already set because onAttach runs before onCreate.
        fingerprintManagerCompat = FingerprintManagerCompat.from(mActivity)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fingerprint_fragment, container, false)
        errorMsg = view.findViewById(R.id.fingerprint_error_tv)
        cancel = view.findViewById(R.id.fingerprint_cancel_tv)
        // Cancel first sends the "login" broadcast, then closes the dialog, stops the sensor
        // session and finishes the host.
        cancel.setOnClickListener {
            if (type == "login") {
                val intent = Intent(BroadcastAction.ACTION_LOGOUT_APPROVE)
                LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(intent)
            }
            dismiss()
            stopListening()
            mActivity.finish()
        }
        return view
    }

    //停止指纹监听
    private fun stopListening() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel()
            // Raised after cancel() so that the error callback caused by this cancellation shows
            // no message and does not close the host.
            isSelfCancelled = true
        }
    }

    //调用指纹开始对比
    override fun onResume() {
        super.onResume()
        startListening()
    }

    @SuppressLint("MissingPermission", "NewApi")
    private fun startListening() {

        // Reset so that errors from the new session are shown again.
        isSelfCancelled = false
        mCancellationSignal = CancellationSignal()

        // 参数flags默认为0
        fingerprintManagerCompat.authenticate(
            FingerprintManagerCompat.CryptoObject(mCipher), 0,mCancellationSignal,
            object : FingerprintManagerCompat.AuthenticationCallback() {
                override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                    // 但用户自己取消指纹验证的时候，返回 true 。判断此状态，防止跳转到登录页
                    if (!isSelfCancelled) {
                        errorMsg.text = errString
                        // Only lockout closes the dialog and the host. Other errors just show
                        // their text in errorMsg.
                        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                            Toast.makeText(mActivity, errString, Toast.LENGTH_SHORT).show()
                            if (type == "login") {
                                LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT))
                            }
                            dismiss()
                            mActivity.finish()
                        }
                    }
                }

                // On success the code only shows a toast and finishes the host. The result object
                // is not read and no broadcast is sent.
                override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                    Toast.makeText(mActivity, "指纹认证成功", Toast.LENGTH_SHORT).show()
                    mActivity.finish()
                }

                override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                    errorMsg.text = helpString
                }

                // Called when a finger does not match. Only the message changes, and the session
                // keeps listening.
                override fun onAuthenticationFailed() {
                    errorMsg.text = "指纹验证失败，请重试"
                }
            }, null //参数一般默认是null
        )
    }

    //停止指纹识别
    override fun onPause() {
        // Pausing cancels the session and onResume starts a new one, so returning to the screen
        // restarts authentication.
        super.onPause()
        stopListening()
    }
}
