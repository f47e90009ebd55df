/*
 * Hosts the RongCloud IM ConversationFragment for customer chat under a header with a back button
 * and a fixed title, drawn beneath a transparent status bar. onCreate places the fragment in
 * R.id.container, and onBackPressed later finds it there by the same id to let it handle the back
 * key first. Touches that reach the activity itself close the soft keyboard.
 */
package com.melvira.www.main.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melvira.www.R
import io.rong.imkit.fragment.ConversationFragment

class ConversationActivity : FragmentActivity() {

    companion object {

        fun start(context: android.content.Context) {
            context.startActivity(Intent(context, ConversationActivity::class.java))
        }
    }

    /**
     * Runs only for touches no child view consumed, so tapping empty space hides the keyboard; the
     * !! throws if the input method service is unavailable.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val imm = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!;
        imm.hideSoftInputFromWindow(currentFocus?.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_list)
        setStatusBarWithImage()

        findViewById<TextView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.titleName).setText("客服咨询")
        val fragment = ConversationFragment()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()

    }

    /**
     * The root view stops fitting system windows so content can extend under the translucent
     * status bar.
     */
    private fun setStatusBarWithImage() {
        com.melvira.www.util.StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        //设置状态栏透明
        com.melvira.www.util.StatusBarUtil.setTranslucentStatus(this)
        //状态栏文字和图标保持浅色
        com.melvira.www.util.StatusBarUtil.setStatusBarDarkTheme(this, false)

    }

    override fun onBackPressed() {
        // If the fragment reports the back press as handled, the activity stays open; the !!
        // throws if the container does not hold a ConversationFragment.
        val backConsumed = (supportFragmentManager
                .findFragmentById(R.id.container) as ConversationFragment?)!!
                .onBackPressed()

        if (!backConsumed) {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        return super.onKeyDown(keyCode, event)
    }
}
