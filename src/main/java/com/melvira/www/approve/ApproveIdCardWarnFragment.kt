/*
 * Middle step of verification. It configures the face SDK's face config with liveness actions and
 * quality limits. It then opens the face liveness screen, passing the name and ID number from its
 * arguments. That screen's answer arrives in onActivityResult, which forwards the success flag and
 * message to the result step through navigation. The liveness list and the random flag can be set
 * through the accessors before the button is tapped.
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

import kotlinx.android.synthetic.main.fragment_approve_warn.view.*

import java.util.ArrayList

class ApproveIdCardWarnFragment : BaseFragment() {
    /**
     * setFaceConfig reads isLivenessRandom and livenessList on each tap. navigateToResults is only
     * stored and returned here.
     */
    private var isLivenessRandom = false
    private var navigateToResults = false
    private var livenessList: List<LivenessTypeEnum> = ArrayList()
    fun getLivenessList(): List<LivenessTypeEnum> {
        return livenessList
    }

    fun setLivenessList(livenessList: List<LivenessTypeEnum>) {
        this.livenessList = livenessList
    }

    fun isLivenessRandom(): Boolean {
        return isLivenessRandom
    }

    fun setLivenessRandom(livenessRandom: Boolean) {
        isLivenessRandom = livenessRandom
    }

    fun getNavigateToResults(): Boolean {
        return navigateToResults
    }

    fun setNavigateToResults(navigateToResults: Boolean) {
        this.navigateToResults = navigateToResults
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_approve_warn, container, false)
        init()
        return fragmentView
    }

    private fun init() {
        fragmentView.Btn.setOnClickListener {
            startItemActivity()
        }
    }

    /**
     * 进入百度人脸识别
     */
    private fun startItemActivity() {
        // Missing arguments become empty strings, so the liveness screen always receives non-null
        // name and ID values.
        val name = arguments?.getString("name")
        val idCard = arguments?.getString("idCard")
        setFaceConfig()
        ActivityIntel.gotoFaceLivenessExpActivity(this@ApproveIdCardWarnFragment,name?:"",idCard?:"",FaceLivenessExpActivity.APPROVE)
    }


    /**
     * 设置人脸识别参数
     */
    private fun setFaceConfig() {
        // Eye is added only when absent, so repeated taps don't duplicate it. The cast requires
        // livenessList to be mutable, as the default ArrayList is.
        if (!livenessList.contains(LivenessTypeEnum.Eye)) (livenessList as MutableList<LivenessTypeEnum>).add(LivenessTypeEnum.Eye)
        // The config object is written back to the SDK singleton at the end, so these values are
        // set before the liveness screen starts.
        val config = FaceSDKManager.getInstance().faceConfig
        config.livenessTypeList = livenessList
        config.isLivenessRandom = isLivenessRandom
        config.blurnessValue = 0.5f
        config.brightnessValue = 40f
        config.cropFaceValue = 400
        config.headPitchValue = 10
        config.headRollValue = 10
        config.headYawValue = 10
        config.minFaceSize = 200
        config.notFaceValue = 0.6f
        config.occlusionValue = 0.5f
        config.setCheckFaceQuality(true)
        config.faceDecodeNumberOfThreads = 2
        FaceSDKManager.getInstance().faceConfig = config
    }

    /*
     *人脸识别回调信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK navigates onward. If data is null, isSuccess is null and the bundle stays
        // empty, so the result page treats the run as failed and shows no message.
        if (resultCode == Activity.RESULT_OK) {
            val isSuccess = data?.getBooleanExtra("isSuccess", false)
            val message = data?.getStringExtra("message")
            val bundle = Bundle()
            if (isSuccess != null){
                bundle.putBoolean("isSucceed", isSuccess)
                bundle.putString("message", message)
            }
            //导航跳转   跳到验证结果页面fragmentId
            NavHostFragment.findNavController(this@ApproveIdCardWarnFragment).navigate(R.id.approveIdCardWarnFragment_to_approveIdCardResultFragment, bundle)
        }
    }
}
