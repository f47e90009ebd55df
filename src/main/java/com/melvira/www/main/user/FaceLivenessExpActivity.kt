/*
 * Runs the face liveness capture screen and, once capture succeeds, uploads the captured images
 * with the name and ID number from the launching intent to one of two verification endpoints,
 * picked by the type extra. The inner Callback handles the verification reply and, whether it
 * passed or not, goes on to refresh the cached user profile in getUserInfo. The paths that close
 * the screen all go through result, which dismisses the loading dialog kept in the dialog field,
 * returns the outcome as extras and finishes. The extras must be read in onCreate, because the
 * upload methods use the nickname and idCard fields.
 */
package com.melvira.www.main.user

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.baidu.idl.face.platform.FaceStatusEnum
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.user.model.UserResponse
import com.melvira.www.main.user.widget.DefaultDialog
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.Variable
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.zhy.http.okhttp.callback.StringCallback

import io.reactivex.Observable

import okhttp3.Call

import org.json.JSONObject

class FaceLivenessExpActivity : FaceLivenessActivity() {

    private var nickname: String? = null
    private var idCard: String? = null
    private var type: String? = null

    /**
     * Values the type extra is compared against with == in onLivenessCompletion.
     */
    companion object {
        var APPROVE = "approve"
        var AUTHENTICATION = "authentication"

        /**
         * Request code 1 is fixed, and the fragment's onActivityResult gets RESULT_OK even on
         * failure, so it must read the isSuccess and message extras.
         */
        fun start(fragment: Fragment, nickname: String, idCard: String, type: String) {
            val intent = Intent(fragment.requireContext(), FaceLivenessExpActivity::class.java)
            intent.putExtra("nickname", nickname)
            intent.putExtra("idCard", idCard)
            intent.putExtra("type", type)
            fragment.startActivityForResult(intent, 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the fields are filled before capture can complete.
        getArguments()
    }


    /**
     * A missing extra leaves its field null, and the upload methods then send an empty string in
     * its place.
     */
    private fun getArguments() {
        this.nickname = intent.getStringExtra("nickname")
        this.idCard = intent.getStringExtra("idCard")
        this.type = intent.getStringExtra("type")
    }

    private var mDefaultDialog: DefaultDialog? = null
    /**
     * Holds the loading dialog made when an upload is subscribed; result dismisses it and is a
     * no-op if none was shown.
     */
    private var dialog: Dialog? = null

    /**
     * super runs first, so the base screen handles the status before this branching. On OK with a
     * type matching neither constant, nothing is sent and the screen stays open. The three timeout
     * statuses finish with a failure, and other statuses are left to the base class.
     */
    override fun onLivenessCompletion(status: FaceStatusEnum, message: String?, base64ImageMap: HashMap<String, String>?) {
        super.onLivenessCompletion(status, message, base64ImageMap)
        when {
            status === FaceStatusEnum.OK && mIsCompletion -> {
                if (this.type == APPROVE) {
                    getApproveIdCard(base64ImageMap)
                } else if (this.type == AUTHENTICATION) {
                    getAuthentication(base64ImageMap)
                }
            }
            status === FaceStatusEnum.Error_DetectTimeout || status === FaceStatusEnum.Error_LivenessTimeout || status === FaceStatusEnum.Error_Timeout -> {
                result(false, "采集超时")
            }
        }
    }

    /**
     * 信息确认
     *
     * @param title
     * @param msg
     * @param base64ImageMap 采集的图片
     */
    private fun showMessageDialog(title: String, msg: String, base64ImageMap: HashMap<String, String>?) {
        // The dialog is built only once, so later calls reuse the first title and message.
        // Dismissing before show re-displays a dialog that is already up.
        if (mDefaultDialog == null) {
            val builder = DefaultDialog.Builder(this)
            builder.setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton("确认") { _, _ ->
                        mDefaultDialog!!.dismiss()
                    }
            mDefaultDialog = builder.create()
            mDefaultDialog!!.setCancelable(true)
        }
        mDefaultDialog!!.dismiss()
        mDefaultDialog!!.show()
    }

    /**
     * Throws if context is null. Returns null when the activity is finishing or building failed;
     * if show throws, the error is only printed and the dialog is still returned.
     */
    fun showCustomLoadingDialog(context: Context?, cancelable: Boolean): Dialog? {
        val dialog = createCustomLoadingDialog(context!!, cancelable)
        dialog?.let {
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return dialog
    }

    private fun createCustomLoadingDialog(context: Context, cancelable: Boolean): Dialog? {
        var loadingDialog: AlertDialog? = null
        try {
            // A finishing activity is given no dialog, and callers get null instead.
            if (context is Activity) {
                if (context.isFinishing) {
                    return null
                }
            }
            val builder = AlertDialog.Builder(context, R.style.Theme_LoadingProgress)
            val layout: View = LayoutInflater.from(context).inflate(R.layout.custom_loading_view, null)
            builder.setView(layout)
            loadingDialog = builder.create()
            // An outside touch never closes it, and back closes it only when cancelable is true;
            // both callers here pass false.
            loadingDialog.setCanceledOnTouchOutside(false)
            loadingDialog.setCancelable(cancelable)
            val window = loadingDialog.window
            if (window != null) {
                // Removes the dimming so the capture screen behind stays undarkened.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                val params = window.attributes
                params.gravity = Gravity.CENTER
                window.attributes = params
            }
        } catch (e: Exception) {
            e.printStackTrace()
            loadingDialog = null
        }
        return loadingDialog
    }

    inner class Callback(context: Context) : BaseStringCallback(context) {
        override fun succeed(response: String?): Int {
            // On success the profile refresh reports the fixed success text, and on failure the
            // server's message becomes the message returned to the caller.
            val reply = GsonUtil.COMMON_GSON.gson.fromJson(response, BaseHttpResponse::class.java)
            if (reply.success) {
                // Both outcomes refresh the cached profile; the result follows this reply.
                getUserInfo(true, "");
            } else {
                getUserInfo(false, reply.message!!);
            }
            // Throws if the reply carries no code.
            return reply.code!!
        }

        /**
         * A transport failure skips the profile refresh and ends the screen at once.
         */
        override fun onError(call: Call?, e: Exception?, id: Int) {
            result(false, "服务器异常")
        }

    }

    /**
     * The result code is always RESULT_OK, and only isSuccess tells success from failure.
     */
    private fun result(isSuccess: Boolean, message: String) {
        dialog?.dismiss()
        var intent = Intent()
        intent.putExtra("isSuccess", isSuccess)
        intent.putExtra("message", message)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The request is built and executed inside map, so it runs on whatever scheduler
     * BaseApi.getScheduler applies, and the subscriber does nothing. The loading dialog appears at
     * subscription.
     */
    private fun getApproveIdCard(base64ImageMap: HashMap<String, String>?) {
        Observable.just(base64ImageMap)
                .map { map -> RemoteApiClient.getApproveNewIdCard(map, nickname ?: "", idCard ?: "").execute(Callback(this@FaceLivenessExpActivity)) }
                .compose(BaseApi.getScheduler())
                .doOnSubscribe { this@FaceLivenessExpActivity.dialog = showCustomLoadingDialog(this@FaceLivenessExpActivity, false) }
                .subscribe {}
    }

    /**
     * Unlike getApproveIdCard, map only builds the call and the subscriber executes it, using the
     * activity-bound scheduler.
     */
    private fun getAuthentication(base64ImageMap: HashMap<String, String>?) {
        Observable.just(base64ImageMap)
                .map { map -> RemoteApiClient.getAuthentication(map, nickname ?: "", idCard ?: "") }
                .compose(BaseApi.getScheduler(this@FaceLivenessExpActivity))
                .doOnSubscribe { this@FaceLivenessExpActivity.dialog = showCustomLoadingDialog(this@FaceLivenessExpActivity, false) }
                .doFinally {}
                .subscribe { call -> call.execute(Callback(this@FaceLivenessExpActivity)) }
    }

    private fun getUserInfo(passed: Boolean, message: String) {
        val jsonObject = JSONObject()
        jsonObject.put("devicetoken", Variable.DEVICETOKEN)
        jsonObject.put("devicetype", 1)
        // The parts are joined with no separator: manufacturer ACME, model X1 and release 12 give
        // ACMEX112.
        jsonObject.put("deviceModel", Build.MANUFACTURER.toString() + Build.MODEL.toString() + Build.VERSION.RELEASE.toString())
        RemoteApiClient.getUserInfo(jsonObject.toString(), object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val userResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, UserResponse::class.java)
                // A reply with success set but no data throws on the first data access.
                if (userResponse.success) {
                    CacheUtils.putString(AppBaseContext.mContext, "idCard", userResponse.data!!.idCard
                            ?: "")
                    // Uses username, then nickname, then an empty string.
                    CacheUtils.putString(AppBaseContext.mContext, "userName", userResponse.data!!.username
                            ?: userResponse.data!!.nickname ?: "")
                    CacheUtils.putString(AppBaseContext.mContext, "telephone", userResponse.data!!.phone)
                    CacheUtils.putArraylist(AppBaseContext.mContext, "carList", userResponse.data!!.carList)
                    CacheUtils.putString(AppBaseContext.mContext, "sex", userResponse.data!!.sex)
                    CacheUtils.putString(AppBaseContext.mContext, "nickname", userResponse.data!!.nickname)
                    CacheUtils.putString(AppBaseContext.mContext, "source", userResponse.data!!.source)
                    CacheUtils.putString(AppBaseContext.mContext, "userid", userResponse.data!!.userid)
                    // The stored value is a fixed prefix followed by headimgurl, so a relative
                    // image path becomes a full address.
                    CacheUtils.putString(AppBaseContext.mContext, "user_head", "https://service.example/cbgw/user-avatar" + userResponse.data!!.headimgurl)
                    CacheUtils.putString(AppBaseContext.mContext, "isEnterprise", userResponse.data!!.isEnterprise)

                    // The verification outcome is reported only after the cache is written.
                    if (!passed) {
                        result(false, message);
                    } else {
                        result(true, "认证成功");
                    }

                } else {
                    // A failed profile fetch reports failure even when verification passed.
                    result(false, "获取用户失败，请在我的页面手动获取");
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                result(false, "获取用户失败，请在我的页面手动获取");
            }
        })
    }
}
