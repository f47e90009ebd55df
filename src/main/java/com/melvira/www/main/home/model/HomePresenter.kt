/*
 * Fetches the home screen's remote data and passes the parsed results to mView. Most methods start
 * a request through RemoteApiClient with a StringCallback and parse the JSON string with the
 * shared Gson instance. They then either call a setter on the view or show a toast with the server
 * message. Some methods run blocking calls through RxJava on the io scheduler and read the result
 * on the Android main thread. Others compose BaseApi.getScheduler and execute with a
 * BaseStringCallback whose succeed returns the response code. Shared state is bannerAnswered, the
 * global Variable.PAGESIZE and values written through CacheUtils.
 */
package com.melvira.www.main.home.model

import android.os.Build
import androidx.fragment.app.Fragment
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpPageResponse
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.message.bean.MessageBean
import com.melvira.www.main.user.model.UserResponse
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import org.json.JSONObject

/**
 * mView and mContext come from HomeContract.Presenter; every view update below goes through mView.
 */
class HomePresenter : HomeContract.Presenter() {

    /**
     * Set by the first banner response or the first banner error. It decides which view error
     * method a later banner failure calls, and it stays set across later getBannerImages calls on
     * this presenter.
     */
    private var bannerAnswered: Boolean = false

    /**
     * Inner class, so it can reach the outer mView; it parses a list of news types and hands it to
     * the view as an ArrayList for the pager.
     */
    inner class NewsTypeCallback : StringCallback() {
        override fun onError(call: Call?, e: Exception?, id: Int) {

        }

        override fun onResponse(response: String?, id: Int) {
            val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<List<NewsTypeBean>>>(
                    response, object : TypeRefrence<BaseHttpResponse<List<NewsTypeBean>>>() {}.type)
            mView.setNewsViewpager(baseHttpResponse.data as ArrayList<NewsTypeBean>)
        }

    }

    /**
     * Reads the paged response shape, so the items come from rows rather than data.
     */
    internal inner class VegetableCallback : StringCallback() {
        override fun onError(call: Call?, e: Exception?, id: Int) {
        }

        override fun onResponse(response: String?, id: Int) {
            val baseHttpPageResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpPageResponse<ArrayList<VegetablesListBean>>>(
                    response, object : TypeRefrence<BaseHttpPageResponse<ArrayList<VegetablesListBean>>>() {}.type)
            mView.setVegetables(baseHttpPageResponse.rows)
        }
    }

    /**
     * Nested, not inner, so it has no mView; its only effect is the global page size.
     */
    internal class GetConfigCallback : StringCallback() {

        override fun onError(call: Call?, e: Exception?, id: Int) {

        }

        override fun onResponse(response: String?, id: Int) {
            val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<ConfigBean>>(
                    response, object : TypeRefrence<BaseHttpResponse<ConfigBean>>() {}.type)
            // The config value is itself a JSON string, so it is parsed a second time into Data
            // before pagesize is stored in Variable.PAGESIZE, which is then shared by all code
            // that reads it.
            if (baseHttpResponse.success) {
                val configBean = baseHttpResponse.data
                val data = GsonUtil.COMMON_GSON.gson.fromJson<Data>(configBean!!.value, Data::class.java)
                Variable.PAGESIZE = data.pagesize
            }
        }
    }

    /**
     * Same two-step parse as GetConfigCallback, but the inner JSON is OssData and the result goes
     * into the cache instead of a global.
     */
    internal class GetOssConfigCallback : StringCallback() {

        override fun onError(call: Call?, e: Exception?, id: Int) {

        }

        override fun onResponse(response: String?, id: Int) {
            val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<ConfigBean>>(
                    response, object : TypeRefrence<BaseHttpResponse<ConfigBean>>() {}.type)
            if (baseHttpResponse.success) {
                val configBean = baseHttpResponse.data
                val data = GsonUtil.COMMON_GSON.gson.fromJson<OssData>(configBean!!.value, OssData::class.java)
                // Stored under fixed keys "bucket" and "avatar_object_name"; readers elsewhere
                // must use the same keys.
                CacheUtils.putString("bucket", data.bucket)
                CacheUtils.putString("avatar_object_name", data.avatar_object_name)
            }
        }
    }

    /**
     * Passes the page number to the request, shows the parsed rows, then always toasts the server
     * message on a response.
     */
    override fun getNews(page: Int) {
        RemoteApiClient.getNewsList(object : StringCallback() {

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val newsResponse = GsonUtil.COMMON_GSON.gson
                        .fromJson(response, NewsResponse::class.java)
                mView.setDataList(newsResponse.rows as ArrayList<NewsBean>)
                UIHelper.showToastAsCenter(AppBaseContext.mContext, newsResponse.message)
            }
        }, page)
    }

    /**
     * Loads a news page for one channel, then starts one detail request per item to fill in its
     * source. The list goes to the view only after every detail request has answered, whether it
     * succeeded or failed.
     */
    override fun getNewsNew(page: Int, channelId: String) {
        RemoteApiClient.getNewsListNew(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val newsNewResponse = GsonUtil.COMMON_GSON.gson
                        .fromJson(response, NewsNewResponse::class.java)
                // number of answered detail requests; the list is shown once all have answered
                var answered = 0
                // When data is null this is -1 and the list branch is skipped. When data is empty
                // no detail request starts, so setDataNewList is not reached from this method.
                val expected: Int = newsNewResponse?.data?.size ?: -1
                val list = newsNewResponse?.data
                if (list != null) {
                    list.forEach {
                        // Each detail callback captures the same answered counter. For example,
                        // with 3 items where two details succeed and one errors, the third answer
                        // brings answered to 3, which equals expected, so the view gets the list
                        // exactly once.
                        RemoteApiClient.getNewsDetail(object : StringCallback() {
                            override fun onError(call: Call?, e: Exception?, id: Int) {
                                // An error still counts as an answer; otherwise one failed detail
                                // would keep the list from ever being shown.
                                answered++
                                if (answered == expected) {
                                    mView.setDataNewList(list)
                                }
                            }

                            override fun onResponse(response: String?, id: Int) {
                                answered++
                                val newsDetailResponse = GsonUtil.COMMON_GSON.gson
                                        .fromJson(response, NewsDetailResponse::class.java)
                                // The source comes from the first value of the first metadata
                                // group. Both levels are checked for emptiness before indexing,
                                // and an item whose detail lacks them keeps its current
                                // newsSource.
                                if (newsDetailResponse != null && newsDetailResponse.data.metadata.isNotEmpty() && newsDetailResponse.data.metadata[0].metadata.isNotEmpty()) {
                                    // Mutates the item inside list itself, so the list handed to
                                    // the view already carries the sources.
                                    it.newsSource = newsDetailResponse.data.metadata[0].metadata[0].metadataValue
                                }
                                if (answered == expected) {
                                    mView.setDataNewList(list)
                                }
                            }
                        }, it.manuscriptId, it.channelId)
                    }
                }
                // Toasts the list response message immediately, before the detail requests answer.
                UIHelper.showToastAsCenter(AppBaseContext.mContext, newsNewResponse!!.message)
            }
        }, page, channelId)
    }

    /**
     * A successful response shows the banner; an unsuccessful one only toasts its message.
     */
    override fun getBannerImages() {
        RemoteApiClient.getBannerImages(object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                bannerAnswered = true
                val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BannerModel>(response, object : TypeRefrence<BannerModel>() {}.type)
                if (baseHttpResponse.success) {
                    mView.setBanner(baseHttpResponse)
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, baseHttpResponse.message)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                // The first failure, with no earlier banner answer, reports the banner and scene
                // area as failed; once anything has answered, a failure is reported as a news
                // block error instead.
                if (!bannerAnswered) {
                    mView.setErrorBannerAndSceneList()
                    bannerAnswered = true
                } else {
                    mView.setNewsBlockError()
                }
                // Every banner error also shows the same fixed network-failure toast.
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "网络失败")
            }
        })
    }

    override fun getFunctions() {
        // The request body is fixed: first page, page size 8, device type 1, user id 1, empty app
        // name.
        RemoteApiClient.getFunctions("{\n" +
                "  \"appName\": \"\",\n" +
                "  \"devicetype\": 1,\n" +
                "  \"pageindex\": 1,\n" +
                "  \"pagesize\": 8,\n" +
                "  \"userId\": 1\n" +
                "}", object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpPageResponse<ArrayList<FunctionsBean>>>(response, object : TypeRefrence<BaseHttpPageResponse<ArrayList<FunctionsBean>>>() {}.type)
                // success is nullable here, so null is treated the same as false and falls through
                // to the message toast, with an empty string when the message is null.
                if (baseHttpResponse.success != null && baseHttpResponse.success!!) {
                    mView.setFunctionsList(baseHttpResponse.rows, false)
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, baseHttpResponse.message ?: "")
                }
            }
        })
    }

    /**
     * Sends the caller's parameter as is and ignores both the response and any error.
     */
    override fun addAppclickcount(parameter: String) {
        RemoteApiClient.addAppclickcount(parameter, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {

            }
        })
    }

    override fun getUserInfo() {

        // Builds the JSON by concatenation. The device model is manufacturer, model and release
        // joined with no separator; for example "M", "X1" and "12" give "MX112".
        val parameter = "{\"devicetoken\":\"" + Variable.DEVICETOKEN + "\",\"devicetype\":1,\"deviceModel\":\"" + Build.MANUFACTURER +
                Build.MODEL +
                Build.VERSION.RELEASE + "\"}"


        RemoteApiClient.getUserInfo(parameter, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val userResponse = GsonUtil.COMMON_GSON.gson.fromJson<UserResponse>(response, UserResponse::class.java)
                // The cache is written only on success; each field is saved under its own key for
                // other screens to read.
                if (userResponse.success!!) {
                    CacheUtils.putString(AppBaseContext.mContext, "idCard", userResponse.data!!.idCard?:"")

                    var username = userResponse.data!!.username
                    // Falls back to the nickname when username is null, then to an empty string if
                    // both are null.
                    if (username == null) {
                        username = userResponse.data!!.nickname
                    }
                    CacheUtils.putString(AppBaseContext.mContext, "userName", username?:"")
                    CacheUtils.putString(AppBaseContext.mContext, "telephone", userResponse.data!!.phone)
                    CacheUtils.putArraylist(AppBaseContext.mContext, "carList", userResponse.data!!.carList)
                    CacheUtils.putString(AppBaseContext.mContext, "sex", userResponse.data!!.sex)
                    CacheUtils.putString(AppBaseContext.mContext, "nickname", userResponse.data!!.nickname)
                    CacheUtils.putString(AppBaseContext.mContext, "source", userResponse.data!!.source)
                    // The avatar is stored as a fixed prefix joined with headimgurl; in Kotlin
                    // string concatenation a null headimgurl is appended as the text "null".
                    CacheUtils.putString(AppBaseContext.mContext, "user_head","https://app.example/cbgw/user-avatar" + (userResponse.data!!.headimgurl))
                    CacheUtils.putString(AppBaseContext.mContext, "userid", userResponse.data!!.userid)
                    CacheUtils.putString(AppBaseContext.mContext, "isEnterprise", userResponse.data!!.isEnterprise)
                }
            }
        })
    }

    override fun getVegetablePrice() {
        RemoteApiClient.getVegetablePrice(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val vegetablesPrice = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<ArrayList<VegetablesPrice>>>(
                        response, object : TypeRefrence<BaseHttpResponse<ArrayList<VegetablesPrice>>>() {}.type)
                // An empty or missing price list leaves the view unchanged.
                if (vegetablesPrice.data != null && vegetablesPrice.data!!.size > 0) {
                    mView.setVegetablesPrice(vegetablesPrice.data)

                }
            }
        })
    }

    override fun getWeather(json: String) {
        RemoteApiClient.getWeatherNew(json, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<WeatherBeanNew>>(response, object : TypeRefrence<BaseHttpResponse<WeatherBeanNew>>() {}.type)
                // Only a response carrying data, result and result.now reaches the view; any
                // missing level silently skips the update.
                if (baseHttpResponse.data != null && baseHttpResponse.data!!.result != null && baseHttpResponse.data?.result?.now != null) {
                    mView.setWeather(baseHttpResponse.data!!)
                }
            }
        })
    }

    override fun getConfig(parameter: String) {

    }

    override fun getVegetable() {

    }

    override fun getNewsListType() {
    }

    /**
     * Runs the resource list request synchronously, so it must execute off the main thread;
     * getResourceListPage places it on the io scheduler. Any exception is printed and an empty
     * string is returned in place of a body.
     */
    internal object ResourceListPageFunction : Function<String, String> {
        override fun apply(t: String): String {
            try {
                val response = RemoteApiClient.getResourceListPage().execute()
                return response.body()!!.string()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }
    }


    /**
     * Receives the body on the main thread. Parsing and reading an empty or malformed body can
     * throw, which the catch prints, so a failed load leaves the scene view unchanged.
     */
    inner class ResourceListConsumer : Consumer<String?> {
        override fun accept(response: String?) {
            try {
                val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BlockBannerInfoBean>(response, BlockBannerInfoBean::class.java)
                // A null success is handled like false and leads to the message toast.
                if (baseHttpResponse.success != null && baseHttpResponse.success!!) {
                    mView.setSceneView(baseHttpResponse.data)
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, baseHttpResponse.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The just("") value is only a trigger for the mapping step; the actual input is ignored.
     */
    override fun getResourceListPage() {
        Observable.just("").map(ResourceListPageFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResourceListConsumer())
    }

    /**
     * Fetches a temporary token and opens a web view with it. The loading dialog is shown on
     * subscribe and closed in doFinally, so it is dismissed on success, error or disposal.
     */
    override fun getTempToken() {
        Observable.just("").map(Function<String, String> {
            try {
                val call = RemoteApiClient.getTempToken()
                val response = call.execute()
                return@Function response.body()!!.string()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ""
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Casts mView to Fragment to get its activity, so this method needs a view
                    // that is a Fragment.
                    UIHelper.showCustomLoadingDialog((mView as Fragment).activity, false)
                }
                .doFinally { UIHelper.closeCustomLoadingProgress() }
                .subscribe(Consumer<String?> {
                    try {
                        val tempTokenBean = GsonUtil.COMMON_GSON.gson.fromJson(it, TempTokenBean::class.java)
                        // On success the token is appended as a query parameter to a fixed page
                        // address and opened in a web view; otherwise the server message is
                        // toasted.
                        if (tempTokenBean.success) {
                            val uri = "https://cockpit.example/cockpit/m/global/?token=" + tempTokenBean.data
                            ActivityIntel.gotoWebView(mContext, uri, "数字驾驶舱")
                        } else {
                            UIHelper.showToastAsCenter(AppBaseContext.mContext, tempTokenBean.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
    }

    /**
     * The area name goes through JSONObject.quote, which escapes it into a JSON string literal;
     * for example a"b becomes "a\"b" inside the body.
     */
    override fun getListAppinfo(areaname: String) {
        RemoteApiClient.getListAppinfo("{\n" +
                "  \"areaname\": " + JSONObject.quote(areaname) + ",\n" +
                "  \"deviceType\": 1\n" +
                "}", object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // Unlike most callbacks here, a transport error is reported to the user with a
                // fixed toast.
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
            }

            override fun onResponse(response: String?, id: Int) {
                val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<ArrayList<ListAppInfoBean>>>(response, object : TypeRefrence<BaseHttpResponse<ArrayList<ListAppInfoBean>>>() {}.type)
                // Null success counts as failure, and the toast falls back to an empty string.
                if (baseHttpResponse.success != null && baseHttpResponse.success!!) {
                    mView.setListInfoList(baseHttpResponse.data)
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, baseHttpResponse.message ?: "")
                }
            }
        })
    }

    override fun getMessageList(pageindex: Int, pagesize: Int) {
        // Both numbers are sent as JSON strings; for example page 2 with size 10 gives values "2"
        // and "10".
        val json = JSONObject()
        json.put("pageindex", pageindex.toString())
        json.put("pagesize", pagesize.toString())

        // The mapping step only builds the request call; the call runs in subscribe, with
        // BaseStringCallback handling the response.
        Observable.just(json.toString()).map {
            RemoteApiClient.getListMessageBroadcast(it)
        }.compose(BaseApi.getScheduler(mContext))
                .subscribe { requestCall ->
                    requestCall.execute(object : BaseStringCallback(mContext) {
                        override fun succeed(response: String?): Int {
                            val messageBean = GsonUtil.COMMON_GSON.gson.fromJson<MessageBean>(response, MessageBean::class.java)
                            // Success does not update any view here; only a failure shows the
                            // message. The returned code is passed back to BaseStringCallback.
                            if (!messageBean.success!!) {
                                UIHelper.showToastAsCenter(AppBaseContext.mContext, messageBean.message)
                            }
                            return messageBean.code!!
                        }
                    })
                }
    }

    override fun getHotItem() {
        Observable.just("").map{
            RemoteApiClient.gethotgroup()}.compose(BaseApi.getScheduler(mContext))
                .subscribe { requestCall ->
                    requestCall.execute(object : BaseStringCallback(mContext) {
                        override fun succeed(response: String?): Int {
                            val hotItemBean = GsonUtil.COMMON_GSON.gson.fromJson<HotItemBean>(response, HotItemBean::class.java)
                            if (hotItemBean.success!!) {
                                mView.setHotitem(hotItemBean.data)
                            } else {
                                UIHelper.showToastAsCenter(AppBaseContext.mContext, hotItemBean.message)
                            }
                            // The code is converted with toInt before it goes back to
                            // BaseStringCallback, unlike getMessageList, which returns it
                            // directly.
                            return hotItemBean.code!!.toInt()
                        }
                    })
                }
    }

    /**
     * isReturn selects between the outbound and return metro request for the given line. The line
     * and the flag are passed on to setMetro so the view knows which direction the data is for.
     */
    override fun getMetro(line: String, isReturn: Boolean) {
        Observable.just(line).map{
            if (!isReturn)
                RemoteApiClient.getMetro(it)
            else
                RemoteApiClient.getMetroReturn(it)}.compose(BaseApi.getScheduler(mContext))
                .subscribe { requestCall ->
                    requestCall.execute(object : BaseStringCallback(mContext) {
                        override fun succeed(response: String?): Int {
                            val metroBean = GsonUtil.COMMON_GSON.gson.fromJson<MetroBean>(response, MetroBean::class.java)
                            if (metroBean.success!!) {
                                mView.setMetro(metroBean.data,line,isReturn)
                            } else {
                                UIHelper.showToastAsCenter(AppBaseContext.mContext, metroBean.message)
                            }
                            // Returns the response code to BaseStringCallback after the view
                            // update or toast has run.
                            return metroBean.code!!.toInt()
                        }
                    })
                }
    }

}
