/*
 * Drives the search screen: it loads local search history, hot searches, news and matching
 * functions, and runs cloud speech recognition for voice search. Each network callback parses the
 * JSON reply with Gson, then either pushes the result to mView or shows a centered toast. Voice
 * search needs a set order of calls: initData creates the client, requestPermissions must return
 * true, and startRecognizer fetches a token before it builds and starts the recorder.
 * stopRecognizer then ends recording. The recognizer's callbacks travel as Messages through
 * MyHandler, which pulls out payload.result and hands it to SearchActivity.
 */
package com.melvira.www.function.search

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.idst.util.NlsClient
import com.alibaba.idst.util.SpeechRecognizerWithRecorder
import com.alibaba.idst.util.SpeechRecognizerWithRecorderCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseHttpPageResponse
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.home.model.NewsBean
import com.melvira.www.main.home.model.NewsResponse
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback

import java.lang.ref.WeakReference

import okhttp3.Call

class SearchPresenter : SearchContract.Presenter() {
    var accessToken: String? = null
    /**
     * Holds only RECORD_AUDIO. requestPermissions checks permissions[0] and asks for it with
     * request code 321.
     */
    private val permissions = arrayOf<String>(Manifest.permission.RECORD_AUDIO)
    /**
     * Stays null until a token reply succeeds in startRecognizer, so stopRecognizer does nothing
     * before then.
     */
    private var speechRecognizer: SpeechRecognizerWithRecorder? = null
    /**
     * startRecognizer dereferences this with !!, so initData must run before voice search starts.
     */
    private var client: NlsClient? = null

    override fun initData() {
        client = NlsClient()
    }

    // The texts searched on this device, oldest first, as SearchActivity.recordSearch stores them.
    override fun getSearchRecord() {
        // An empty cached string means there is no history yet, so it yields an empty list without
        // parsing.
        val json = CacheUtils.getString("searchRecord")
        val records: List<String> = if (json.isEmpty()) listOf()
            else Gson().fromJson(json, object : TypeToken<List<String>>() {}.type)
        mView.setSearchRecord(records)
    }

    override fun getNews(page: Int, searchText: String) {
        // page and searchText pass through unchanged to getNewsList, and succeed hands the reply's
        // code back to BaseStringCallback.
        RemoteApiClient.getNewsList(object : BaseStringCallback(mContext) {
            override fun succeed(response: String?): Int {
                val data = GsonUtil.COMMON_GSON.gson.fromJson<NewsResponse>(response,
                    NewsResponse::class.java)
                mView.setDataList(data.rows as ArrayList<NewsBean>)
                // Whenever succeed runs, the server message is toasted after the list is set.
                UIHelper.showToastAsCenter(AppBaseContext.mContext,data.message)
                return data.code
            }
        }, page, searchText)
    }

    override fun getHotSearch() {
        RemoteApiClient.getHotSearch(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext,"网络失败")
            }

            override fun onResponse(response: String?, id: Int) {
                // A fresh TypeRefrence subclass supplies the full generic type, because Gson
                // cannot recover List<SearchHotBean> from a class literal alone.
                val type = SearchHotTypeRef().type
                val result = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<List<SearchModel.SearchHotBean>>>(response,type)
                // On failure only the server message is shown and the view keeps its old hot list.
                if (result.success) {
                    mView.setHotSearch(result.data)
                } else { UIHelper.showToastAsCenter(AppBaseContext.mContext,result.message) }
            }
        })
    }

    override fun getFunctions(searchText: String) {
        // appName goes through fastjson escaping so quotes in searchText keep the hand-built body
        // valid JSON; for example a"b becomes "a\"b". Paging is fixed to the first page of 10,
        // with userId 1 and devicetype 1.
        RemoteApiClient.getFunctions(
            "{"
                    + "  \"appName\": ${JSON.toJSONString(searchText)},"
                    + "  \"pageIndex\": 1,"
                    + "  \"pageNum\": 10,"
                    + "  \"userId\":1\n"
                    + ","
                    + "  \"devicetype\": 1"
                    + "}", object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext,"网络失败")
                }

                override fun onResponse(response: String?, id: Int) {
                    val type = SearchFunctionsTypeRef().type
                    val result =
                        GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpPageResponse<ArrayList<FunctionsBean>>>(response, type)
                    // Otherwise the function list is left untouched and the server message is
                    // toasted.
                    if (result.success) {
                        mView.setFunctionsList(result.rows)
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext,result.message)
                    }
                }
            })
    }

    // 处理语音识别结果
    private class MyHandler(activity: SearchActivity) : Handler() {
        /**
         * Held weakly so that a pending recognition message does not keep a closed SearchActivity
         * alive; get() returns null once it is collected.
         */
        private val mActivity: WeakReference<SearchActivity>

        init {
            mActivity = WeakReference<SearchActivity>(activity)
        }

        override fun handleMessage(msg: Message) {
            // onTaskFailed sends an empty message whose obj is null, so a failure ends here with
            // no effect.
            if (msg.obj == null) {
                return
            }
            val response = msg.obj as String
            var text: String? = null
            // For example, {"payload":{"result":"weather"}} yields the text weather.
            if (response != "") {
                val jsonObject = JSONObject.parseObject(response)
                if (jsonObject.containsKey("payload")) {
                    text = jsonObject.getJSONObject("payload").getString("result")
                }
            }
            val activity: SearchActivity? = mActivity.get()
            // A result with no text (empty, or without payload) is dropped as a failure is.
            if (activity != null && text != null) {
                activity.setSpeechRecognitionResult(text)
            }
        }
    }

    /**
     * Forwards recognizer events to the handler as Messages. Only completion, result change and
     * failure send anything; the other callbacks are no-ops.
     */
    private class MyCallback(private val handler: Handler) :
        SpeechRecognizerWithRecorderCallback {
        override fun onRecognizedStarted(msg: String, code: Int) {}
        override fun onVoiceVolume(volume: Int) {}
        override fun onVoiceData(bytes: ByteArray, code: Int) {}
        override fun onChannelClosed(msg: String, code: Int) {}
        override fun onRecognizedCompleted(msg: String, code: Int) {
            val message = Message()
            // The raw JSON string from the recognizer rides in obj for MyHandler to parse.
            message.obj = msg
            handler.sendMessage(message)

        }

        override fun onRecognizedResultChanged(msg: String, code: Int) {
            val message = Message()
            message.obj = msg
            handler.sendMessage(message)
        }

        override fun onTaskFailed(msg: String, code: Int) {

            // Sends what 0 with no obj, which MyHandler's null check ignores.
            handler.sendEmptyMessage(0)

        }

    }

    /**
     * Requests a token first; a reply with success false does nothing visible, and a network error
     * shows a toast.
     */
    fun startRecognizer() {

        RemoteApiClient.getNlsToken(object : StringCallback() {

            override fun onResponse(response: String?, id: Int) {
                val result =
                    GsonUtil.COMMON_GSON.gson.fromJson(response, SearchNlsData::class.java)
                if (result.success) {
                    // This cast requires mView to be a SearchActivity, and each call binds a new
                    // handler to it.
                    val handler: Handler = MyHandler(mView as SearchActivity)
                    val callback: SpeechRecognizerWithRecorderCallback = MyCallback(handler)
                    speechRecognizer =
                        client!!.createRecognizerWithRecorder(callback)
                    if (speechRecognizer != null) {
                        // The id from the token reply becomes the recognizer's access token.
                        speechRecognizer!!.setToken(result.data.id)
                        speechRecognizer!!.setAppkey("YOUR_NLS_APPKEY")
                        speechRecognizer!!.enableInverseTextNormalization(true) // 设置是否在后处理中执行数字转写
                        speechRecognizer!!.enablePunctuationPrediction(false) // 设置是否在后处理中添加标点
                        speechRecognizer!!.enableIntermediateResult(false) // 设置是否输出中间结果
                        speechRecognizer!!.start()
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext,"服务器异常")
                    }
                }


            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext,"网络失败")
            }
        })
    }

    fun stopRecognizer(view: View?) {
        // Before a recognizer exists this is a no-op, and view is not read.
        if (speechRecognizer != null) {
            speechRecognizer!!.stop()
        }
    }

    /**
     * Returns true when recording is already allowed. Otherwise it starts the system permission
     * request and returns false, so the caller must try again after the user answers.
     */
    fun requestPermissions(): Boolean {
        var ret = false
        // Runtime permissions start at API 23 (M); below that the manifest grant suffices, so the
        // result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mView as SearchActivity, permissions[0])
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The answer arrives in the activity's permission result callback with request
                // code 321.
                ActivityCompat.requestPermissions(mView as SearchActivity, permissions, 321)
                ret = false
            } else {
                ret = true
            }
        } else {
            ret = true
        }
        return ret
    }
}
