/*
 * Template base activity: onCreate calls the four abstract hooks in a fixed order (layout,
 * presenter, data, click listeners), then makes the status bar translucent with dark icons. It
 * implements ActivityCallBack through setTopBar and callBack, and adds helpers for hiding the
 * keyboard, the camera permission, resource lookup, network checks and clearing cached user
 * fields.
 */
package com.melvira.www.base

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.melvira.www.R
import com.melvira.www.main.MainActivity
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.StatusBarUtil
import com.melvira.www.util.network.util.NetworkStateUtils

abstract class BaseFragmentActivity : AppCompatActivity(), ActivityCallBack {

    abstract fun setContentView()
    abstract fun initPresent()
    abstract fun initData()
    abstract fun onViewClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView comes first because the later hooks, including any setTopBar findViewById
        // calls, need the layout in place.
        setContentView()
        initPresent()
        initData()
        onViewClick()
        // Runs after the hooks, so if a subclass calls setStatusBar inside them, its
        // fits-system-windows setting of true is overwritten with false.
        setStatusBarWithImage()
    }

    open fun setStatusBar(color: String) {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor(color))
    }

    /**
     * 点击空白区域隐藏键盘
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A touch reaches the activity only when no child view consumed it, and each such touch
        // hides the keyboard; with no focused view the token passed is null.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            currentFocus?.applicationWindowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        return super.onTouchEvent(event)
    }

    /**
     * 设置标题栏
     */
    override fun setTopBar(name: String) {
        // The layout must contain views with ids ivBack and titleName, or findViewById returns
        // null and this line throws.
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            callBack()
        }
        val titleName = findViewById<TextView>(R.id.titleName)
        titleName.text = name
    }

    override fun callBack() {
        finish()
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    private fun setStatusBarWithImage() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    // 未授予相机权限则关闭页面
    fun cameraPermissions() {
        // The result arrives asynchronously and the subscription is not kept; a refusal closes the
        // activity.
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe { granted: Boolean -> if (!granted) finish() }
    }

    fun getLColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(this, colorRes)
    }

    fun getLDrawable(@DrawableRes drawableRes: Int): Drawable? {
        return ContextCompat.getDrawable(this, drawableRes)
    }

    ///判断有无网络
    fun hasNetwork(): Boolean {
        return NetworkStateUtils.hasNetworkCapability(this)
    }

    fun refreshToken(){
        // Overwrites each stored user field and clears the in-memory MainActivity.token, using the
        // application-level context.
        CacheUtils.putString(AppBaseContext.mContext, "idCard","")
        CacheUtils.putString(AppBaseContext.mContext, "accessToken", "")
        MainActivity.token = ""
        CacheUtils.putString(AppBaseContext.mContext, "refreshToken", "")
        CacheUtils.putString(AppBaseContext.mContext, "userName","")
        CacheUtils.putString(AppBaseContext.mContext, "code","")
        CacheUtils.putString(AppBaseContext.mContext, "userid","")
        CacheUtils.putString(AppBaseContext.mContext, "telephone","")
        CacheUtils.putString(AppBaseContext.mContext, "trackid","")
        CacheUtils.putString(AppBaseContext.mContext, "uuid","")
        CacheUtils.putString(AppBaseContext.mContext, "user_head","")
    }

}
