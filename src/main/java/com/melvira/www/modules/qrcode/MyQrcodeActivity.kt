/*
 * Shows the signed-in user's QR code screen: the avatar, masked id number and login name come from
 * CacheUtils, and the QR code is fetched from RemoteApiClient with the cached name and id. The
 * request passes through BaseApi.getScheduler and is executed with the inner Callback. Callback
 * parses the JSON reply, draws the bitmap with RQcodeUtil and only then wires the save button to
 * galleryAddPic. A rejected reply or a transport error shows an empty-code image and a toast
 * instead.
 */
package com.melvira.www.modules.qrcode

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.appoint.RQcodeUtil
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.ImageUtils
import com.melvira.www.util.StatusBarUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.request.RequestCall
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Call

class MyQrcodeActivity : BaseActivity() {
    /**
     * 设置布局
     */
    override fun setContentView() {
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_my_qrcode)
        setTopBar("我的二维码")
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }


    /**
     * 初始化布局
     */
    override fun initPresent() {
        val imageView2: RoundedImageView = findViewById(R.id.imageView2)
        val userHead = CacheUtils.getString("user_head")
        setUserAvatar(imageView2, userHead)
        val idCard = CacheUtils.getString("idCard")
        // An empty cached id skips masking and leaves the label as laid out; otherwise the eight
        // characters at indexes 6 to 13 become asterisks, so an 18-character id keeps its first
        // six and last four characters.
        if (idCard.length > 0) {
            val tvName: TextView = findViewById(R.id.tv_idCard)
            val sub: String = idCard.substring(6, 8 + 6)
            tvName.text = idCard.replace(sub, "********")
        }
        val idLogin: TextView = findViewById(R.id.tvLogin)
        idLogin.text = "${CacheUtils.getString("userName")}"

    }

    /**
     * 初始化数据
     */
    override fun initData() {
        getQRCode()
        // Until a QR code has loaded, the save button only shows a failure toast; Callback.succeed
        // replaces this listener with one that saves the bitmap.
        findViewById<TextView>(R.id.iv_save_img).setOnClickListener {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "获取图片失败重新尝试")
        }
    }


    override fun onResume() {
        super.onResume()
        // Requests the code again each time the screen returns to the foreground, in addition to
        // the call from initData.
        getQRCode()
    }

    private fun getQRCode() {
        // The request object is built inside map from the cached name and id, passed through
        // getScheduler, then executed with a Callback bound to this screen.
        Observable.just("").map { t: String ->
            RemoteApiClient.getMyQRCode(CacheUtils.getString("userName"), CacheUtils.getString("idCard"))
        }.compose(BaseApi.getScheduler<RequestCall>(this@MyQrcodeActivity))
            .doFinally {}
            .subscribe({ t: RequestCall ->
                t.execute(Callback(this))
            })
    }

    /**
     * 保存图片到系统相册
     */
    //保存图片到图库
    fun galleryAddPic(bitmap: Bitmap) {
        // Writing to the gallery runs on the io scheduler, and the success toast is shown on the
        // main thread.
        Observable.just(bitmap).map { bitmap ->
            ImageUtils.saveImageToGallery(this, bitmap)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            UIHelper.showToastAsCenter(AppBaseContext.instance.applicationContext, "保存二维码成功")
        }
    }

    private fun setUserAvatar(imageView: ImageView, image: String) {
        val options: RequestOptions = RequestOptions()
        options.placeholder(R.mipmap.ic_user_head) // 正在加载中的图片
        options.error(R.mipmap.ic_user_head)// 加载失败的图片
        options.skipMemoryCache(false)//开启内存缓存
        // Memory caching stays on but nothing is written to disk, and the default head image
        // stands in both while loading and on failure.
        options.diskCacheStrategy(DiskCacheStrategy.NONE)
        options.placeholder(R.mipmap.ic_user_head)
        options.error(R.mipmap.ic_user_head)
        Glide.with(this)
            .load(image)
            .apply(options)
            .into(imageView)
    }

    /**
     * 注册事件
     */
    override fun onViewClick() {
    }

    /**
     * Inner class so it can reach this activity's findViewById and galleryAddPic.
     */
    inner class Callback(context: Context) : BaseStringCallback(context) {
        @SuppressLint("CheckResult")
        override fun succeed(response: String?): Int {
            val type = object : TypeRefrence<BaseHttpResponse<QRCodeResponse>>() {}.type
            val qrResult: BaseHttpResponse<QRCodeResponse> = GsonUtil.COMMON_GSON.gson.fromJson(response, type)
            val code = qrResult.code
            // Either flag is enough: a reply with success false but code 200 still draws the code,
            // and so does success true with any code.
            if (qrResult.success || code == 200) {
                val qrBitmap = RQcodeUtil.getRQcode(qrResult.data!!.eidqrcode)
                findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrBitmap)
                findViewById<TextView>(R.id.iv_save_img).setOnClickListener {
                    galleryAddPic(qrBitmap)
                }
            } else {
                findViewById<ImageView>(R.id.iv_qrcode).setImageResource(R.mipmap.ic_qrcode_empty)
                UIHelper.showToastAsCenter(AppBaseContext.mContext, qrResult.message ?: "")
            }
            // A reply without a code (only the success flag set) counts as 0.
            return code ?: 0
        }

        override fun onError(call: Call?, e: Exception?, id: Int) {
            // Transport errors get the same empty-code image as a rejected reply, with a generic
            // toast.
            findViewById<ImageView>(R.id.iv_qrcode).setImageResource(R.mipmap.ic_qrcode_empty)
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "访问异常")
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyQrcodeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
