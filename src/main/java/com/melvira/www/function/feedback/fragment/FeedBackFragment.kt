/*
 * Collects a feedback report made of a scene chosen from an options picker, a text of at most 200
 * characters and any picked media. It sends the text and scene id in one request and, once that
 * succeeds, uploads each picked file against the id the server returns, then navigates to a result
 * screen. onCreateView wires everything in a fixed order. The shared state is appid, set by the
 * launch intent or the picker, and selectList, which is filled by picker results and read by the
 * grid adapter, its preview clicks and the upload step. The loading dialog opened at submit is
 * closed in whichever branch ends the request chain.
 */
package com.melvira.www.function.feedback.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.feedback.FullyGridLayoutManager
import com.melvira.www.function.feedback.model.FeedBackBean
import com.melvira.www.main.feedback.OptionsPickerInfo
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.PictureSelectorUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.pickerview.OptionsPickerView

import io.reactivex.Observable

import java.io.File

import kotlinx.android.synthetic.main.fragment_feed_back.view.*

import org.json.JSONObject

/**
 * 名称       : FeedBackFragment
 * 描述       : 意见反馈
 */
class FeedBackFragment : BaseFragment() {
    /**
     * Created in initWidget and force-unwrapped elsewhere, so any code touching it must run after
     * onCreateView.
     */
    private var adapter: GridImageAdapter? = null
    /**
     * The single list of picked media: the adapter is given it, item clicks index into it,
     * onActivityResult appends to it and the upload step sends each entry.
     */
    val selectList = ArrayList<LocalMedia>()
    private var pvOptions: OptionsPickerView<*>? = null
    private var isOptionsClick = false
    //    子选项
    private var appid: Int = 0
    //  添加图片上限
    private var maxSelectNum = 3

    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            // Hands the picker helper the count the adapter reports as remaining, rather than the
            // fixed maximum held in maxSelectNum.
            PictureSelectorUtil(this@FeedBackFragment, adapter!!.getRemainingCount())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setFragmentView has to come first because the three init steps reach views through
        // fragmentView; onClick then relies on pvOptions, which initView builds.
        setFragmentView(inflater.inflate(R.layout.fragment_feed_back, container, false))
        initView()
        initWidget()
        onClick()
        return fragmentView
    }

    private fun initView() {
        // The host activity's intent supplies the scene list and an optional preselected index; a
        // missing position defaults to -1, which leaves the label as it is and appid at 0.
        val optionsPickerData = requireActivity().intent.getParcelableArrayListExtra<OptionsPickerInfo>("options")
        val position = requireActivity().intent.getIntExtra("position", -1)
        if (position != -1){
            // The "options" list must be present whenever a position is passed, since the index
            // goes straight into it.
            val info = optionsPickerData!![position]
            fragmentView.tvSceneOptions.text = info.pickerViewText
            fragmentView.tvSceneOptions.setTextColor(ContextCompat.getColor(requireContext(),R.color.c73))
            appid = info.id
        }


        fragmentView.etFeedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the live count against the 200 limit, e.g. 57 characters gives "57/200字";
                // from 100 characters on the counter turns blue, below that it uses c120.
                fragmentView.tvTextNumber.text = "${s.length}/200字"
                if (s.length >= 100) {
                    fragmentView.tvTextNumber.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.blue
                        )
                    )
                } else {
                    fragmentView.tvTextNumber.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.c120
                        )
                    )
                }
            }
        })
        //        初始化条件选择器
        pvOptions = OptionsPickerView.Builder(requireContext(), OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
            val info = optionsPickerData!![options1]
            // Only the first wheel index, options1, selects the scene; options2 and options3 are
            // ignored. The label and appid follow the chosen entry the same way as the
            // preselection above.
            fragmentView.tvSceneOptions.text = info.pickerViewText
            fragmentView.tvSceneOptions.setTextColor(ContextCompat.getColor(requireContext(),R.color.c73))
          appid = info.id

            // Restores the open arrow, undoing the closed arrow set when the picker was shown.
            fragmentView.ivUpAndDown.setImageResource(R.mipmap.ic_open_options)
        }, R.layout.pickerview_options)
            .setDividerColor(ContextCompat.getColor(requireContext(), R.color.c95))
            .setTitleText("选择反馈场景")
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.c_33))
            .setSubmitText("确定")
            .setSubmitColor(ContextCompat.getColor(requireContext(), R.color.c73))
            .setCancelColor(ContextCompat.getColor(requireContext(), R.color.c95))
            .setCancelText("取消")
            .setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.c73))
            .setContentTextSize(20)
            .setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white))
            .isDialog(false)
            .build()
        // Replaces the picker's cancel handler so that cancelling also puts the arrow back before
        // dismissing.
        pvOptions?.let { picker ->
            picker.findViewById<View>(R.id.btnCancel).setOnClickListener {
                fragmentView.ivUpAndDown.setImageResource(R.mipmap.ic_open_options)
                picker.dismiss()
            }
        }

        // Feeds the picker the same list the select callback indexes, so callback positions match
        // list entries.
        pvOptions!!.setPicker(optionsPickerData)
    }


    private fun onClick() {
        // ivBack sits in the host activity's layout, not this fragment's, so it is looked up on
        // the activity and must be a TextView there; tapping it ends the whole activity.
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().finish()
        }
        //        提交
        fragmentView.btnSubmit.setOnClickListener {
            submit()
        }

        fragmentView.clSceneOptions.setOnClickListener {
            // Showing the picker sets the closed arrow; both the select callback and the cancel
            // button reset it.
            pvOptions!!.show()
            closeKeyboard()
            fragmentView.ivUpAndDown.setImageResource(R.mipmap.ic_close_options)
        }

    }

    private fun initWidget() {
        // Three columns laid out vertically, matching the limit of three picks.
        val manager = FullyGridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
        fragmentView.recyclerView.layoutManager = manager
        adapter = GridImageAdapter(context, onAddPicClickListener)
        adapter?.setList(selectList)
        adapter?.setDelete(true)
        adapter?.setSelectMax(maxSelectNum)
        fragmentView.recyclerView.adapter = adapter
        adapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // The guard stops a tap on an empty list from indexing; position is used directly
                // as the selectList index.
                if (selectList.isNotEmpty()) {
                    val media = selectList[position]
                    val pictureType = media.mimeType
                    // The mime type picks the preview: video and audio open by file path, images
                    // open the preview over the whole list starting at the tapped position, and
                    // any other type does nothing.
                    when (PictureMimeType.getMimeType(pictureType)) {
                        PictureConfig.TYPE_VIDEO -> PictureSelector.create(this@FeedBackFragment).externalPictureVideo(media.path) //预览视频
                        PictureConfig.TYPE_AUDIO -> PictureSelector.create(this@FeedBackFragment).externalPictureAudio(media.path) //预览音频
                        PictureConfig.TYPE_IMAGE -> PictureSelector.create(this@FeedBackFragment).externalPicturePreview(position, selectList, -1)
                    }

                }
            }
        })
    }

    private fun submit() {
        val description = fragmentView.etFeedback.text
        // Both checks return before any request, so no loading dialog is opened when they fail.
        if (description.isEmpty()) {
            UIHelper.showToastAsCenter(requireContext(), "建议内容不能为空")
            return
        }
        if (fragmentView.etFeedback.text.toString().length > 200) {
            UIHelper.showToastAsCenter(requireContext(), "反馈最多字数200字！")
            return
        }

        // appid is 0 when neither the intent nor the picker set a scene, and that value is sent as
        // is.
        insertFeedBack(appid)
    }


    /**
     * 添加反馈
     */
    private fun insertFeedBack(id: Int) {
        // The body is {"app_id": id, "description": text}; the text is read again from the field
        // rather than passed in from submit.
        val param = JSONObject()
        param.put("app_id", id)
        param.put("description", fragmentView.etFeedback.text.toString())

        // The request runs synchronously inside map, so it runs on whatever thread
        // BaseApi.getScheduler arranges; anything thrown there, such as from the force-unwrapped
        // body, shows the network toast and ends in the error consumer.
        Observable.just(param.toString())
            .map { t -> RemoteApiClient.insertFeedBack(t).execute().body()!!.string() }
            .compose(BaseApi.getScheduler())
            .doOnSubscribe {
                // Opens the dialog that every ending branch below has to close.
                UIHelper.showCustomLoadingDialog(requireContext(), false)
            }
            .doOnError {
                UIHelper.showToastAsCenter(requireContext(), "服务器出错,请检查网络")
            }
            .map {
                // FeedBackBean's code, success, message and data.id drive the branches below.
                GsonUtil.COMMON_GSON.gson.fromJson(it, FeedBackBean::class.java)
            }
            .subscribe({
                // The text endpoint reports 401 as the string code "401", while the upload
                // response below uses the integer code. The logout broadcast does not stop the
                // flow, so the success check still runs.
                if (it.code == "401") {
                    LocalBroadcastManager.getInstance(AppBaseContext.instance.application)
                        .sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT))
                }
                // On success with no files the flow closes the dialog and navigates at once; with
                // files it waits for the uploads first.
                if (it.success) {
                    if (selectList.isNotEmpty()) {

                        /*
                         * 问题：提交内容和图片的接口分离
                         * 思路：在获取当前提交的内容后，分别是请求两个接口，在提交图片
                         *
                         */


                        Observable.fromIterable(selectList)
                            .map { t ->

                                val path: String = t.compressPath ?: t.androidQToPath
                                // compressPath is preferred and androidQToPath is the fallback.
                                val file = File(path)
                                try {
                                    // Each file is tied to the feedback through the id from the
                                    // first response and is named with the current millisecond
                                    // time plus ".jpg".
                                    RemoteApiClient.feedBackUpLoadImg(
                                        "${System.currentTimeMillis()}.jpg",
                                        file,
                                        it.data.id.toString()
                                    ).execute().body()?.string()
                                } catch (e: Exception) {
                                    // A failed upload becomes an empty string, so the remaining
                                    // files still go out one after another.
                                    e.printStackTrace()
                                    ""
                                }
                            }
                            .compose(BaseApi.getScheduler())
                            .doOnSubscribe {
                                UIHelper.showCustomLoadingDialog(requireContext(), false)
                            }
                            .doFinally {
                                // Closes the dialog however the upload chain ends, which is why
                                // this branch does not close it elsewhere.
                                UIHelper.closeCustomLoadingProgress()
                            }
                            .last("null")
                            .subscribe { it ->
                                if (it.isNullOrEmpty()) {
                                    // Only the last file's response reaches here through last():
                                    // with three files where the second fails and the third
                                    // succeeds, the flow still navigates, but if the third fails
                                    // this toast shows and the screen stays.
                                    UIHelper.showToastAsCenter(context, "发送超时")
                                    return@subscribe
                                }
                                val uploadResponse = GsonUtil.COMMON_GSON.gson.fromJson(it, BaseHttpResponse::class.java)
                                // The upload response carries an integer code; a 401 sends the
                                // logout broadcast, yet navigation still follows.
                                if (uploadResponse.code == 401) {
                                    LocalBroadcastManager.getInstance(
                                        AppBaseContext.instance.application
                                    ).sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT))
                                }
                                gotoResultFragment()
                            }

                    } else {
                        // Closes the dialog opened at submit, since no upload chain will.
                        UIHelper.closeCustomLoadingProgress()
                        gotoResultFragment()
                    }
                } else {
                    UIHelper.closeCustomLoadingProgress()
                    // Shows the server's message, or the network text when the message is null.
                    UIHelper.showToastAsCenter(context, it.message ?: "服务器出错,请检查网络")
                }
            }, {
                // doOnError above has shown the failure toast; the loading dialog still has to close.
                UIHelper.closeCustomLoadingProgress()
            })
    }


    /**
     * 跳转页面
     */
    internal fun gotoResultFragment() {
        // The result screen receives the title to show and, under "type", that it was reached from
        // feedback.
        val bundle = Bundle()
        bundle.putString("title", "感谢你提交宝贵的反馈建议")
        bundle.putString("type", "feedBack")
        // Navigates by the graph action id, passing the bundle as arguments.
        findNavController().navigate(R.id.feedBackFragment_to_resultFragment, bundle)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with CHOOSE_REQUEST is handled; cancelled picks and other request codes
        // leave selectList unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    // New picks are appended to the existing ones, not swapped in. The adapter's
                    // max of 3 (maxSelectNum) limits how many can be added.
                    selectList.addAll(PictureSelector.obtainMultipleResult(data))
                    adapter!!.setList(selectList)
                    // After the list is handed over again, a full refresh redraws every grid cell.
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }
}
