/*
 * Shows the signed-in user's profile from values held in CacheUtils and lets the user replace the
 * avatar. Clicking the avatar opens HeadimgPop, whose two choices launch PictureSelectorUtil for
 * the camera or the album. The picked image comes back through onActivityResult to setPhoto, which
 * uploads the file, caches its path under "user_head" and redraws the avatar straight away. A
 * successful upload response passes its URL to changeLoadPhoto, which shows a toast. getOssToken
 * holds a separate route that fetches temporary credentials, puts the image into an OSS bucket and
 * then sends its object name to the server.
 */
package com.melvira.www.function.userinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.function.userinfo.contart.UserInfoContract
import com.melvira.www.function.userinfo.present.UserInfoPresenter
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.PictureSelectorUtil
import com.melvira.www.util.StringUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.popwindow.HeadimgPop
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_user_info.*

import okhttp3.Call

class UserInfoActivity : BaseActivity(), UserInfoContract.View {

    /**
     * Created on the first avatar click and reused after that, while its listener is set again on
     * every click.
     */
    var headimgPop: HeadimgPop? = null
    var isLivenessRandom = false
    /**
     * Regional endpoint given to each OSSClient built in getOSSClient.
     */
    private val END_POINT = "oss-cn-hangzhou.aliyuncs.com"
    /**
     * Read once when the activity is constructed, so a bucket name cached later is not seen by
     * this instance.
     */
    private val BUCKET_NAME = CacheUtils.getString("bucket")
    private var presenter = UserInfoPresenter()
    var livenessList: List<LivenessTypeEnum> = ArrayList()

    companion object {
        // Uses a plain intent with no extras, because every field shown is read from CacheUtils.
        fun start(context: Context) {
            val intent = Intent(context, UserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setMessage(bean: Int) {

    }

    override fun setContentView() {
        setContentView(R.layout.activity_user_info)
    }

    override fun initPresent() {
        // Draws the cached avatar into imageView2, the same view that setPhoto later refreshes.
        setUserAvatar(imageView2, CacheUtils.getString("user_head"))
        presenter.setView(this)
    }

    override fun onViewClick() {

        // Opens the verification flow only while no id card is cached; once one exists the click
        // does nothing.
        ClUserApprove.setOnClickListener {
            if (CacheUtils.getString("idCard").isNullOrBlank()) {
                ActivityIntel.gotoApprove(this)
            }
        }
        ivBack.setOnClickListener {
            finish()
        }

        ivAvatar.setOnClickListener {
            if (headimgPop == null) {
                headimgPop = HeadimgPop(this)
            }
            headimgPop?.setHeadimgPopListener(
                this,
                object : HeadimgPop.HeadimgPopListener {
                    override fun onTakePhoto() {
                        // The one-argument form is used for the camera choice, and the form with
                        // the extra argument 1 for the album choice.
                        PictureSelectorUtil(this@UserInfoActivity)
                        headimgPop?.dismissPop()
                    }

                    override fun onSystemAlbum() {
                        PictureSelectorUtil(this@UserInfoActivity, 1)
                        headimgPop?.dismissPop()
                    }
                })
            headimgPop?.showPop(this.window.decorView)
        }
    }

    /**
     *  @Description 用户头像
     */
    fun setUserAvatar(imageView: ImageView, photoPath: String) {
        // Memory and disk caching are both turned off, so an image at a reused path or URL is
        // loaded again instead of coming from a cache.
        val options = RequestOptions()
        options.placeholder(R.mipmap.ic_user_head)
        options.error(R.mipmap.ic_user_head)
        options.skipMemoryCache(true)
        options.diskCacheStrategy(DiskCacheStrategy.NONE)

        options.placeholder(R.mipmap.ic_user_head)
        options.error(R.mipmap.ic_user_head)
        Glide.with(this)
            .load(photoPath)
            .apply(options)
            .into(imageView)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful picks are handled; a cancelled picker leaves the avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> setPhoto(data)    //本地相册
                PictureConfig.REQUEST_CAMERA -> setPhoto(data)
            }
        }

    }

    private fun setPhoto(data: Intent?) {
        // Only the first selected item is used: its compressPath is preferred, and androidQToPath
        // is the fallback when there is no compressed copy.
        val selectList = PictureSelector.obtainMultipleResult(data)
        var compressPath = selectList[0].compressPath
        if (compressPath == null) {
            compressPath = selectList[0].androidQToPath
        }
        val file = File(compressPath)
        upLoadPhoto(file)

        // The local path is cached and shown at once, whatever the outcome of the upload started
        // just above.
        CacheUtils.putString("user_head", compressPath)
        setUserAvatar(imageView2, compressPath)
    }


    private fun upLoadPhoto(file: File) {
        val time = System.currentTimeMillis()
        // The millisecond timestamp gives each upload its own name, in the form
        // headImage<millis>.jpeg.
        RemoteApiClient.upLoadPhoto("headImage" + time + ".jpeg", file, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val upDataFileBean = GsonUtil.COMMON_GSON.gson.fromJson(
                    response,
                    UpDataFileBean::class.java
                )
                // A 401 code sends the app-wide logout broadcast; the success check below still
                // runs afterwards.
                if (upDataFileBean.code == 401) {
                    LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT))
                }
                if (upDataFileBean.success) {
                    // The server-side URL, not the local path, is what changeLoadPhoto sends as
                    // the new avatar.
                    changeLoadPhoto(upDataFileBean.data.url)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }
        })
    }

    private fun changeLoadPhoto(url: String) {
        RemoteApiClient.changeLoadPhoto(url, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                // The toast appears for any response, since the body is not parsed.
                UIHelper.showToastAsCenter(this@UserInfoActivity, "头像修改成功")

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
            }

        })
    }

    /**
     * @Description 获取sdcard的根路径
     */
    fun getSDPath(): String? {
        var sdDir: File? = null
        // Gives the external storage root only when it is mounted; otherwise sdDir stays null, and
        // toString on it returns the text "null", not a null value.
        val sdCardExist = Environment.getExternalStorageState()  //判断sd卡是否存在
        if (sdCardExist == Environment.MEDIA_MOUNTED) {
            sdDir = Environment.getExternalStorageDirectory()//获取根目录
        }
        return sdDir.toString()
    }


    fun getOssToken(headImage: String) {
        RemoteApiClient.getOssToken(object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val bean = GsonUtil.COMMON_GSON.gson.fromJson(
                    response,
                    OssRequestData::class.java
                )
                // StatusCode is compared as the string "200", not as a number.
                if (bean.StatusCode == "200") {
                    val oss = getOSSClient(
                        bean.AccessKeyId,
                        bean.AccessKeySecret,
                        bean.SecurityToken
                    )
                    val time = System.currentTimeMillis()
                    // The key is the cached avatar_object_name prefix followed by
                    // "android/<telephone>/headImage<millis>.jpg", with %s filled from the cached
                    // telephone.
                    val objectName = String.format(CacheUtils.getString("avatar_object_name") + "android/%s/headImage" + time + ".jpg", CacheUtils.getString("telephone"))
                    // headImage is passed as the local file path to upload.
                    val put = PutObjectRequest(BUCKET_NAME, objectName, headImage)
                    try {
                        // putObject is the synchronous call; onUserAvatar is reached only if it
                        // returns without throwing.
                        oss.putObject(put)
                        onUserAvatar(objectName)
                    } catch (e: ClientException) {
                        e.printStackTrace()
                    } catch (e: ServiceException) {
                    }
                } else {
                    UIHelper.showToastAsCenter(this@UserInfoActivity, "上传失败")
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {


            }

        })
    }

    /**
     * Sends the OSS object name to the server as the new avatar; the reply is not read.
     */
    private fun onUserAvatar(fileName: String) {
        RemoteApiClient.updateAvatar(fileName, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

        })
    }

    private fun getOSSClient(
        accessKeyId: String,
        accessKeySecret: String,
        securityToken: String
    ): OSSClient {
        // Wraps the three temporary STS fields, and each call builds a fresh client.
        val credential = OSSStsTokenCredentialProvider(
            accessKeyId,
            accessKeySecret,
            securityToken
        )
        return OSSClient(this, END_POINT, credential)
    }

    override fun initData() {
        titleName.text = getString(R.string.user_info)
        tvName.text = CacheUtils.getString("userName")

        // A blank or missing idCard means unverified: grey status text, a hidden tick icon, a
        // prompt in place of the number, and a click target that leads to verification.
        if (CacheUtils.getString("idCard").isNullOrBlank()) {
            tvApproveStatus.text = getString(R.string.approve_false)
            tvApproveStatus.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.c_cc
                )
            )
            ivApproveStatus.visibility = View.GONE
            tvIdCard.text = "请实名认证"
            tvIdCard.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.c_cc
                )
            )
            clApprove.setOnClickListener {

                // The cache is checked again at click time, so once an id card has been cached the
                // click no longer redirects.
                if (CacheUtils.getString("idCard").isNullOrBlank()) {
                    ActivityIntel.gotoApprove(this)
                }
            }
        } else {
            tvApproveStatus.text = "已认证"
            tvApproveStatus.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.black
                )
            )
            ivApproveStatus.visibility = View.VISIBLE
            val idCard = CacheUtils.getString("idCard")
            // Indexes 3 to 14 (12 characters) are replaced by 15 asterisks, so an 18-character id
            // shows its first 3 characters, then 15 asterisks, then its last 3.
            tvIdCard.text = idCard.replace(idCard.substring(3, 15), "***************")
        }
        if (!StringUtil.isEmpty(CacheUtils.getString("telephone"))) {
            // Indexes 3 to 6 are replaced by six asterisks, so an 11-digit number shows its first
            // 3 digits, then six asterisks, then its last 4.
            tvPhone.text = CacheUtils.getString("telephone").replace(
                CacheUtils.getString("telephone").substring(3, 7), "******")
        }
    }

}
