/*
 * Splash screen that routes to the guide, empty or main activity from cached values, using one
 * Handler to delay each jump and finishing itself after it. getResourceListPage fetches a startup
 * resource list on an IO thread and parses it on the main thread. It then either shows an image
 * through setAdvertising or falls back to the main activity after 1 s. setAdvertising jumps to
 * main after 3 s unless the skip text is tapped, which cancels that pending jump first.
 */
package com.melvira.www.main.welcome

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.umeng.message.UmengNotifyClickActivity
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.main.home.model.BlockBannerInfoBean
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WelcomeActivity : UmengNotifyClickActivity() {

    private val TAG = WelcomeActivity::class.java.name
    /**
     * Created with the activity, so it posts to the thread that builds it; every delayed jump goes
     * through it so a pending one can be removed.
     */
    private var mHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome)
        initData()
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val body = intent.getStringExtra("body")
        // The !! throws when the intent carries no "body" extra.
        Log.e(TAG, body!!)
    }

    /**
     * If "firstLogin" is unset, the guide page opens after 1 s. If a fingerprint is stored,
     * EmptyActivity opens at once. Otherwise the main page opens after 1 s.
     */
    fun initData() {
        if (CacheUtils.getBoolean("firstLogin")) {
            if (CacheUtils.getString("fingerprint") != "") {
                ActivityIntel.gotoEmptyActivity(this)
                finish()
            } else {
                mHandler.postDelayed({
                    ActivityIntel.gotoMainActivity(this)
                    finish()
                }, 1000)
            }
        } else {
            mHandler.postDelayed({
                ActivityIntel.gotoGuidePageActivity(this)
                finish()
            }, 1000)
        }
    }

    fun setAdvertising(url: String) {
        Glide.with(AppBaseContext.instance.application).load(url)
            .into(findViewById<ImageView>(R.id.img))
        // Kept in a local so the skip listener can remove exactly this pending instance.
        val runnable = Runnable {
            ActivityIntel.gotoMainActivity(this@WelcomeActivity)
            finish()
        }
        findViewById<TextView>(R.id.tvJump).setOnClickListener {
            // Removing the pending runnable keeps the main activity from being started a second
            // time after the tap.
            mHandler.removeCallbacks(runnable)
            ActivityIntel.gotoMainActivity(this@WelcomeActivity)
            finish()
        }
        mHandler.postDelayed(runnable, 3000)
    }

    @SuppressLint("CheckResult")
    private fun getResourceListPage() {
        // just("") only triggers the map; subscribeOn moves the blocking execute() onto an IO
        // thread.
        Observable.just("").map {
            try {
                val response =
                    RemoteApiClient.getResourceListPage("startupHomepageApp").execute()
                val body = response.body()
                body!!.string()
            } catch (e: Exception) {
                e.printStackTrace()
                mHandler.postDelayed({
                    ActivityIntel.gotoMainActivity(this)
                    finish()
                }, 1000)
                ""
            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { response ->
            try {
                val blockBannerInfoBean = GsonUtil.COMMON_GSON.gson.fromJson(
                    response,
                    BlockBannerInfoBean::class.java
                )
                if (blockBannerInfoBean.success) {
                    // A successful response with no entries falls back to the main activity after
                    // 1 s.
                    if (blockBannerInfoBean.data.isEmpty()) {
                        mHandler.postDelayed({
                            ActivityIntel.gotoMainActivity(this)
                            finish()
                        }, 1000)
                    } else {
                        for (bean in blockBannerInfoBean.data) {
                            // Only entries coded "startupHomepage" produce an image, taken from
                            // the first element of image; other codes are ignored.
                            when (bean.resource_code) {
                                "startupHomepage" ->
                                    setAdvertising(bean.image[0].url)
                            }
                        }
                    }
                } else {
                    mHandler.postDelayed({
                        ActivityIntel.gotoMainActivity(this)
                        finish()
                    }, 1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mHandler.postDelayed({
                    ActivityIntel.gotoMainActivity(this)
                    finish()
                }, 1000)
            }
        }
    }

}
