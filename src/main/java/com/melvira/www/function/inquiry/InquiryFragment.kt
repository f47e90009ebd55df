/*
 * Collects a free-text inquiry of up to 200 characters, submits it to the remote API and, on
 * success, navigates to a result screen. onCreateView sets fragmentView before initView and
 * onClick run, since both look up views through it. Typing updates a live character counter. The
 * submit button validates the text, then insertInquiry runs the request in an Rx chain whose
 * scheduling comes from BaseApi.getScheduler. A 401 reply also sends a local logout broadcast.
 */
package com.melvira.www.function.inquiry

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.network.BroadcastAction
import com.melvira.www.util.UIHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil

class InquiryFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setFragmentView(inflater.inflate(R.layout.fragment_inquiry, container, false))
        initView()
        onClick()
        return fragmentView
    }

    private fun initView() {
        fragmentView.findViewById<EditText>(R.id.etContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Shows length against the limit, e.g. 120 characters gives "120/200字"; the counter
            // turns blue from 100 characters on and uses c120 below that.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                fragmentView.findViewById<TextView>(R.id.tvTextNumber).text =
                    s.length.toString() + "/200字"
                if (s.length >= 100) {
                    fragmentView.findViewById<TextView>(R.id.tvTextNumber)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.blue))

                } else {
                    fragmentView.findViewById<TextView>(R.id.tvTextNumber)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.c120))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })


    }

    private fun onClick() {

        fragmentView.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        // Empty text is rejected with a toast before any request is made.
        if (fragmentView.findViewById<EditText>(R.id.etContent).text.isEmpty()) {
            UIHelper.showToastAsCenter(requireContext(), "评价内容不能为空")
            return
        }
        // The limit is inclusive: exactly 200 characters passes, while 201 shows the toast and
        // stops.
        if (fragmentView.findViewById<EditText>(R.id.etContent).text.toString().length > 200) {
            UIHelper.showToastAsCenter(requireContext(), "评价最多字数200字！")
            return
        }

       insertInquiry()
    }

    private fun insertInquiry() {
        Observable.just(fragmentView.findViewById<EditText>(R.id.etContent).text.toString())
            .map {
                // execute() blocks the thread this map runs on, and the body is parsed as a raw
                // BaseHttpResponse; the !! throws on a null body, and that exception goes to the
                // error consumer.
                val responseBody = RemoteApiClient.insertInquiry(it).execute().body()!!.string()
                GsonUtil.COMMON_GSON.gson.fromJson(
                    responseBody,
                    BaseHttpResponse::class.java
                )
            }
            .compose(
                BaseApi.getScheduler<BaseHttpResponse<*>>(requireContext())
            )
            .subscribe(object : Consumer<BaseHttpResponse<*>> {
                override fun accept(baseHttpResponse: BaseHttpResponse<*>) {
                    // A 401 sends the logout broadcast but still falls through to the success
                    // check below, so the failure toast can show as well.
                    if (baseHttpResponse.code == 401) {
                        LocalBroadcastManager.getInstance(AppBaseContext.instance.application)
                            .sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT))
                    }
                    // A null message falls back to a generic server-or-network toast.
                    if (!baseHttpResponse.success) {
                        UIHelper.showToastAsCenter(
                            context,
                            baseHttpResponse.message ?: "服务器出错,请检查网络"
                        )

                    } else {
                        // Navigation happens only on success, so the typed text stays in place
                        // after a failure.
                        gotoResultFragment()
                    }
                }
            }, Consumer<Throwable> {
                // BaseApi.getScheduler has shown the failure toast and closed the loading dialog.
            })
    }

    /**
     * Sends the result screen a title and a type of "inquiry" as bundle arguments through the
     * inquiryFragment_to_resultFragment action.
     */
    private fun gotoResultFragment(){
        val bundle = Bundle()
        bundle.putString("title", "咨询业务内容已提交")
        bundle.putString("type", "inquiry")
        findNavController().navigate(R.id.inquiryFragment_to_resultFragment, bundle)
    }
}
