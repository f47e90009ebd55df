/*
 * Rating screen for one row received in the arguments. It shows the row's image, name and
 * introduction, and counts typed characters against a limit of 500. It keeps the latest star value
 * from the rating bar. Two fields are shared by the listeners and the submit step: info is set
 * once at creation, and selectedNumber is updated by the rating bar. On a button press, setGrade
 * checks the text and the rating, then posts a JSON body through RemoteApiClient. A successful
 * reply moves to the success screen with the same row.
 */
package com.melvira.www.function.appraise.fragment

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
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.appraise.Row
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.RatingBar
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONObject

class GradeFragment : BaseFragment() {
    /**
     * This is read with non-null assertions when loading the image and when building the submit
     * body.
     */
    private var info: Row? = null
    /**
     * A value of 0f means no star has been chosen. setGrade refuses to submit while it stays 0f.
     */
    private var selectedNumber = 0f
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_grade, container, false)
        this.setFragmentView(view)
        // requireArguments throws if there are no arguments. The non-null cast throws if "info" is
        // missing or holds another type.
        info = requireArguments().getSerializable("info") as Row

        requireActivity().title = "评价"


        initView()
        return fragmentView!!
    }

    private fun initView() {
        if (null != info) {
            fragmentView.findViewById<Button>(R.id.btnP)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        setGrade()

                    }
                })
            val requestOptions = RequestOptions()
            // Glide is bound to the application context, so the load is not tied to this
            // fragment's lifecycle. The URL is a fixed prefix followed by the row's app_img.
            Glide.with(AppBaseContext.instance.application)
                .load("https://appraise-service.example/api/app" + info!!.app_img)
                .apply(requestOptions)
                .into(fragmentView.findViewById<ImageView>(R.id.img))
            fragmentView.findViewById<TextView>(R.id.tvTitle).text =
                info!!.app_name
            fragmentView.findViewById<TextView>(R.id.tvContent).text =
                info!!.app_introduction
        }

        fragmentView.findViewById<EditText>(R.id.etContent)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // For example, 12 typed characters show "12/500". At 500 or more the counter
                    // switches to colour c9, and below that it uses c_99.
                    fragmentView.findViewById<TextView>(R.id.tvTextNumber).text =
                        s.length.toString() + "/500"
                    if (s.length >= 500) {
                        fragmentView.findViewById<TextView>(R.id.tvTextNumber).setTextColor(
                            ContextCompat.getColor(
                                AppBaseContext.mContext!!,
                                R.color.c9
                            )
                        )
                    } else {
                        fragmentView.findViewById<TextView>(R.id.tvTextNumber).setTextColor(
                            ContextCompat.getColor(
                                AppBaseContext.mContext!!,
                                R.color.c_99
                            )
                        )
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })

        fragmentView.findViewById<RatingBar>(R.id.mRatingBar)
            .setOnStarChangeListener(object : RatingBar.OnStarChangeListener {
                override fun onStarChanged(rating: Float, comment: Int) {
                    // The rating is stored as given, and the comment argument is ignored.
                    selectedNumber = rating
                }
            })
    }

    private fun setGrade() {
        val content = fragmentView.findViewById<EditText>(R.id.etContent).text
        // An empty text field stops the submit with a toast. The star check after it does the
        // same.
        if (content.isEmpty()) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "你还未填写任何内容")
            return
        }
        if (selectedNumber == 0f) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请打分")
            return
        }
        // The body is built by string concatenation. app_name and id go between quotes as they
        // are. JSONObject.quote adds quotes around the message and escapes it. The float rating
        // prints as text, so a rating of 4 becomes "service_manner":4.0.
        RemoteApiClient.getAddviewmessage(
            "{\"app_name\":\"" + info!!.app_name + "\",\"app_id\":\"" + info!!.id
                    + "\",\"device_type\":\"1\",\"message_des\":" + JSONObject.quote(
                fragmentView.findViewById<EditText>(R.id.etContent).text.toString()
            )
                    + ",\"service_manner\":" + selectedNumber.toString() + "}",
            object : StringCallback() {
                // A failure only shows a toast. The text and rating stay, so pressing the button
                // again resends them.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, "提交失败")
                }

                // A refused rating shows the server's message. A success passes the same row on
                // to the success screen.
                override fun onResponse(response: String?, id: Int) {
                    // The reply is read as BaseHttpResponse. Only its success flag and message are
                    // used.
                    val reply = GsonUtil.COMMON_GSON.gson.fromJson(response, BaseHttpResponse::class.java)
                    if (!reply.success) {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, reply.message)
                        return
                    }
                    val bundle = Bundle()
                    // The same "info" key and row are handed on to the success screen.
                    bundle.putSerializable("info", info)
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, "提交成功")
                    // Only a rating screen still on show moves on: it may have been left, or an
                    // earlier submit's answer may have moved it on already.
                    if (isAdded && findNavController().currentDestination?.id == R.id.gradeFragment) {
                        findNavController().navigate(
                            R.id.GradeFragment_to_GradeSuccessFragment,
                            bundle
                        )
                    }

                }
            })
    }
}
