/*
 * Full-screen fingerprint gate: on creation it starts a fingerprint check, and a successful match
 * opens the main screen and closes this one. The FingerManager builder wires a check callback for
 * success, cancel and error, and a change callback that clears the cached fingerprint value when
 * the enrolled fingerprints change. Tapping the llFinger area runs the same check again, which is
 * how a user retries after cancelling or failing. Key presses are swallowed, so the back key does
 * not close the screen.
 */
package com.melvira.www.function.biologyApprove

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.codersun.fingerprintcompat.AonFingerChangeCallback
import com.codersun.fingerprintcompat.FingerManager
import com.codersun.fingerprintcompat.IonFingerCallback
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback
import com.tortetor.fingerprintdemo.FingerprintDialog
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.UIHelper
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.SecretKey

class EmptyActivity : FragmentActivity() {
    private lateinit var keyStore: KeyStore
    private val DEFAULT_KEY_NAME = "default_key"
    private var type = ""
    private val mHandler = Handler()


    companion object {
        // FLAG_ACTIVITY_NEW_TASK lets this be launched from a non-Activity context such as the
        // application, which Android otherwise rejects.
        fun start(context: Context) {
            val intent = Intent(context, EmptyActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)


        // The check starts at once on creation, without waiting for a tap.
        auth()
        findViewById<LinearLayout>(R.id.llFinger).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                auth()
            }
        })
    }


    /**
     * Builds a fresh FingerManager on every call and passes this Activity to startListener as host
     * of the prompt; below API level 23 it does nothing, so no prompt appears and tapping llFinger
     * has no effect.
     */
    private fun auth() {
        if (Build.VERSION.SDK_INT >= 23) {
            FingerManager.build()
                .setApplication(application)
                .setTitle("指纹验证")
                .setDes("请按下指纹")
                .setNegativeText("取消")
                .setFingerCheckCallback(object : SimpleFingerCheckCallback(), IonFingerCallback {
                    // Shows a success toast, opens the main screen and finishes this Activity so
                    // that returning from the main screen does not land back on the gate.
                    override fun onSucceed() {
                        UIHelper.showToastAsCenter(this@EmptyActivity, "验证成功")
                        ActivityIntel.gotoMainActivity(this@EmptyActivity)
                        finish()
                    }

                    // Left empty: the prompt closes but this screen stays open until a later check
                    // succeeds.
                    override fun onCancel() {

                    }

                    override fun onError(error: String) {
                    }
                })
                .setFingerChangeCallback(object : AonFingerChangeCallback() {
                    // Enrolled fingerprints changed: clear the cached fingerprint flag
                    override fun onFingerDataChange() {
                        CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "")
                    }
                })
                .create()
                .startListener(this)
        }
    }

    private fun initCipher() {

        //获取密钥对象
        val key = keyStore.getKey(DEFAULT_KEY_NAME, null) as SecretKey
        //获取Cipher对象
        val defaultCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        //初始化密码器
        defaultCipher.init(Cipher.ENCRYPT_MODE, key)
        showFingerPrintDialog(defaultCipher)
    }


    /**
     * 弹出指纹Dialog
     *
     * @param defaultCipher
     */
    private fun showFingerPrintDialog(defaultCipher: Cipher?) {
        val fragment = FingerprintDialog(type)
        if (defaultCipher != null) {
            fragment.setCipher(defaultCipher)
        }
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, "fingerprint")
    }


    /**
     * 判断系统是否支持指纹识别
     *
     * @return
     */
    fun supportFingerprint(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(this, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show()
            return false
        } else {
            try {
                val keyguardManager = getSystemService(KeyguardManager::class.java)
                if (!keyguardManager.isKeyguardSecure) {
                    Toast.makeText(this, "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT)
                        .show()
                    return false
                }
                return if (keyguardManager.isKeyguardSecure) {
                    true
                } else {
                    Toast.makeText(this, "您的手机不支持指纹功能", Toast.LENGTH_SHORT)
                        .show()
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        Toast.makeText(this, "您的手机不支持指纹功能", Toast.LENGTH_SHORT)
            .show()
        return false
    }

    // All key events are consumed
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    /**
     * Returning true without calling super keeps the framework from treating a back key release as
     * onBackPressed, so the back key cannot close this gate.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }
}
