/*
 * Collects a star rating, a comment of up to 200 characters and a scene chosen from picker options
 * carried in the host activity's intent, then posts them as JSON to the comment endpoint.
 * onCreateView inflates the layout and wires the listeners. The star bar and the picker store
 * their choices in selectedNumber and appid, and the text stays in the edit field. submit checks
 * all three, and only when every check passes does insertComment send the request. A successful
 * response navigates to the result screen.
 */
package com.melvira.www.function.comment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController

import com.bigkoo.pickerview.OptionsPickerView
import com.luck.picture.lib.entity.LocalMedia
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.feedback.OptionsPickerInfo
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.RatingBar

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.ArrayList

import org.json.JSONObject

class CommentFragment : BaseFragment() {
    private val selectList: MutableList<LocalMedia> = ArrayList()
    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Stays 0 until a star is picked, so submit treats 0 as "no rating"; after a pick it holds
     * count + 1.
     */
    private var selectedNumber = 0f
    /**
     * -1 means no scene has been chosen yet; the picker's select listener replaces it with the
     * chosen option's id.
     */
    private var appid = -1
    /**
     * Labels indexed by the star bar's zero-based count, from worst to best.
     */
    private var ratingContent = listOf<String>("非常差", "差", "一般", "好", "非常好")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragmentView must be assigned before initView and onClick, because both find child views
        // through it.
        fragmentView = inflater.inflate(R.layout.fragment_comment, container, false)
        initView()
        onClick()
        return fragmentView
    }

    private fun initView() {
        // The same intent list feeds the picker and is indexed by position in the select listener,
        // so both must refer to one list.
        val options = requireActivity().intent.getParcelableArrayListExtra<OptionsPickerInfo>("options")
        fragmentView.findViewById<EditText>(R.id.etContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The counter shows the current length against the limit, e.g. 57 characters reads
                // "57/200字".
                fragmentView.findViewById<TextView>(R.id.tvTextNumber).text =
                    "${charSequence.length}/200字"
                // The colour switch happens at 100 characters: 99 keeps c120, and 100 turns the
                // counter blue.
                if (charSequence.length >= 100) {
                    fragmentView.findViewById<TextView>(R.id.tvTextNumber)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.blue))
                } else {
                    fragmentView.findViewById<TextView>(R.id.tvTextNumber)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.c120))
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        //评价场景选择器
        pvOptions = OptionsPickerView.Builder(requireContext(),
            OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v -> //返回的分别是三个级别的选中位置
                val info: OptionsPickerInfo = options!![options1]
                // options1 is the chosen position in the single level, so the displayed text,
                // colour change and id all come from that one entry of the intent list.
                fragmentView.findViewById<TextView>(R.id.tvSceneOptions).text = info.pickerViewText
                fragmentView.findViewById<TextView>(R.id.tvSceneOptions)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.c73))
                // This id is the value submit compares with -1 and insertComment sends as app_id.
                appid = info.id
                // Restores the arrow icon that opening the picker changed.
                fragmentView.findViewById<ImageView>(R.id.ivUpAndDown)
                    .setImageResource(R.mipmap.ic_open_options)
            }).setDividerColor(ContextCompat.getColor(requireContext(), R.color.c95)).setTitleText(
            "选择评价场景"
        ).setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.c_33)).setSubmitText(
            "确定"
        ).setSubmitColor(ContextCompat.getColor(requireContext(), R.color.c73)).setCancelColor(
            ContextCompat.getColor(requireContext(), R.color.c95)
        ).setCancelText("取消")
            .setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.c73))
            .setContentTextSize(20).setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.white)).build()

        // The picker's own cancel button is rebound so that closing it also resets the arrow icon
        // before dismissing.
        pvOptions?.apply {
            findViewById(R.id.btnCancel)
                .setOnClickListener { view -> //关闭事件
                    fragmentView.findViewById<ImageView>(R.id.ivUpAndDown)
                        .setImageResource(R.mipmap.ic_open_options)
                    this.dismiss()
                }
        }

        // Only one level of data is given to the picker, so options2 and options3 in the listener
        // carry no meaning here.
        pvOptions!!.setPicker(options as List<Any?>?)
        fragmentView.findViewById<RatingBar>(R.id.mRatingBar)
            .setOnStarChangeListener(object : RatingBar.OnStarChangeListener {
                override fun onStarChanged(mark: Float, count: Int) {
                    // count is zero-based: count 2 gives a score of 3 and shows the label at index
                    // 2.
                    selectedNumber = count + 1f
                    fragmentView.findViewById<TextView>(R.id.tvRatingShow).text =
                        ratingContent[count]
                }
            })
    }

    private fun onClick() {
        // ivBack is looked up in the activity's layout, not the fragment's, so the hosting
        // activity must contain that view.
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().finish()
        }
        fragmentView.findViewById<Button>(R.id.btnSubmit).setOnClickListener { submit() }
        fragmentView.findViewById<ConstraintLayout>(R.id.clSceneOptions).setOnClickListener {
            // Opening the picker switches the arrow to its closed icon, and both select and cancel
            // switch it back.
            pvOptions!!.show()
            fragmentView.findViewById<ImageView>(R.id.ivUpAndDown)
                .setImageResource(R.mipmap.ic_close_options)
        }
    }

    private fun submit() {
        // Checks run in this order: empty text, no rating, more than 200 characters, no scene. The
        // first failure shows a toast and stops, so an empty comment with no rating reports only
        // the empty text.
        if (fragmentView.findViewById<EditText>(R.id.etContent).text.isEmpty()) {
            UIHelper.showToastAsCenter(requireContext(), "评价内容不能为空")
            return
        }

        if (selectedNumber == 0f) {
            UIHelper.showToastAsCenter(requireContext(), "请打分")
            return
        }
        if (fragmentView.findViewById<EditText>(R.id.etContent).text.toString().length > 200) {
            UIHelper.showToastAsCenter(requireContext(), "评价最多字数200字！")
            return
        }
        if (appid == -1) {
            UIHelper.showToastAsCenter(requireContext(), "选择评价场景！")
            return
        }

        insertComment(appid)
    }

    private fun insertComment(appid: Int) {
        // The body carries the scene id, the comment text, a fixed device type string and the
        // float score.
        val json = JSONObject()
        json.put("app_id", appid)
        json.put("message_des", fragmentView.findViewById<EditText>(R.id.etContent).text.toString())
        json.put("device_type", "1")
        json.put("service_manner", selectedNumber)

        // The request runs through a blocking execute() inside map, so the thread it blocks
        // depends on the transformer composed below.
        Observable.just(json.toString())
            .map { jsonString: String ->
                val response = RemoteApiClient.insertComment(jsonString).execute()
                // The raw body is parsed into BaseHttpResponse with the shared Gson instance. A
                // null body throws here, and RxJava routes that to the error consumer.
                val bodyString = response.body()!!.string()
                GsonUtil.COMMON_GSON.gson.fromJson(
                    bodyString,
                    BaseHttpResponse::class.java
                )
            }.compose(BaseApi.getScheduler(requireContext()))
            .subscribe(object : Consumer<BaseHttpResponse<*>> {
                override fun accept(r: BaseHttpResponse<*>) {
                    // A 401 sends a logout broadcast within the app process. The success check
                    // below still runs afterwards, so the server message is shown as well.
                    if (r.code == 401) {
                        LocalBroadcastManager.getInstance(AppBaseContext.instance.application)
                            .sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT))
                    }

                    if (!r.success) {
                        // If the server gives no message, a generic network error text is shown
                        // instead.
                        UIHelper.showToastAsCenter(
                            context,
                            r.message ?: "服务器出错,请检查网络"
                        )
                    } else {
                        // Only a successful response leaves this screen.
                        gotoResultFragment()
                    }
                }
            }, Consumer<Throwable> {
                // BaseApi.getScheduler has shown the failure toast and closed the loading dialog.
            })
    }

    private fun gotoResultFragment() {
        val bundle = Bundle()
        // The navigation action receives a thank-you title and the type "comment" for its
        // destination.
        bundle.putString("title", "感谢你提交宝贵的评价建议")
        bundle.putString("type", "comment")
        findNavController().navigate(R.id.feedBackFragment_to_resultFragment, bundle)
    }
}
