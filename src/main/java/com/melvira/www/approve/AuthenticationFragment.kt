/*
 * Runs a face liveness check for identity authentication: a button click masks the cached nickname
 * plus idCard into the userInfo text, writes liveness settings into the FaceSDKManager singleton
 * config, then launches FaceLivenessExpActivity in AUTHENTICATION mode. The outcome comes back
 * through onActivityResult, which tells a hosting AuthenticationActivity whether it succeeded and
 * navigates to the ID card result screen with the outcome in a bundle.
 */
package com.melvira.www.approve

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.NavHostFragment

import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.main.user.FaceLivenessExpActivity
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils

import kotlinx.android.synthetic.main.fragment_authentication.view.*

/**
 * 身份认证
 */
class AuthenticationFragment : BaseFragment() {
    // Liveness actions handed to the SDK config; starts empty.
    var livenessList: List<LivenessTypeEnum> = ArrayList()
    // Whether the SDK picks the actions in random order.
    var isLivenessRandom:Boolean = false
    var navigateToResults = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Assigned before init, which reads its views.
        fragmentView = inflater.inflate(R.layout.fragment_authentication, container, false)
        init()
        return fragmentView
    }
    private fun init() {
        fragmentView.Btn.setOnClickListener({
            startItemActivity()
        })
    }
    private fun startItemActivity() {
        val nickname = CacheUtils.getString("nickname")
        val idCard = CacheUtils.getString("idCard")
        val  str = nickname + idCard
        // 隐藏中间部分，只显示首尾各两个字符
        if (str.length > 4) {
            // Replaces every occurrence of the middle part with a fixed 15-star mask, e.g.
            // "abcdef" becomes "ab***************ef"; strings of four or fewer characters leave
            // the text unchanged.
            fragmentView.userInfo.text =  str.replace(str.substring(2,str.length - 2),"***************")
        }
        // Config is written before the launch so the shared SDK settings are in place first.
        setFaceConfig()
        ActivityIntel.gotoFaceLivenessExpActivity(this, nickname ?: "", idCard ?: "",
            FaceLivenessExpActivity.AUTHENTICATION
        )


    }
    private fun setFaceConfig() {
        val config = FaceSDKManager.getInstance().faceConfig
        // 设置活体动作
        config.setLivenessTypeList(livenessList)
        // 设置动作活体是否随机
        config.setLivenessRandom(isLivenessRandom)
        config.setBlurnessValue(0.5f)
        config.setBrightnessValue(40f)
        config.setCropFaceValue(400)
        config.setHeadPitchValue(10)
        config.setHeadRollValue(10)
        config.setHeadYawValue(10)
        config.setMinFaceSize(200)
        config.setNotFaceValue(0.6f)
        config.setOcclusionValue(0.5f)
        config.setCheckFaceQuality(true) // 设置是否进行人脸图片质量检测
        // 设置线程数
        val numberOfThreads = 2
        config.setFaceDecodeNumberOfThreads(numberOfThreads)

        // Stores the edited config back in the singleton.
        FaceSDKManager.getInstance().setFaceConfig(config)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves this screen without navigating.
        if (resultCode == Activity.RESULT_OK) {
            val isSuccess = data?.getBooleanExtra("isSuccess", false)
            val message = data?.getStringExtra("message")
            if(activity is AuthenticationActivity){
                (activity as AuthenticationActivity).setSucceed(isSuccess == true)
            }
            val bundle = Bundle()
            // With no result data the bundle stays empty but navigation still happens.
            if (isSuccess != null) {
                bundle.putBoolean("isSucceed", isSuccess)
                bundle.putString("message", message)
            }

            NavHostFragment.findNavController(this).navigate(
                R.id.authenticationFragment_to_approveIdCardResultFragment,bundle)
        }
    }
}
