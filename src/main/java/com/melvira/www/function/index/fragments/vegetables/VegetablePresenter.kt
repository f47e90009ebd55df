/*
 * Fetches vegetable types, vegetable names for a given name, and a food-market list, then passes
 * the parsed result to mView. Each request runs the same chain. A blocking HTTP call runs inside
 * map on an IO thread, and any exception or null body becomes an empty string. Results are
 * delivered on the main thread, and a loading dialog stays open from subscription until doFinally.
 * mView must be a Fragment, because its activity hosts the dialog.
 */
package com.melvira.www.function.index.fragments.vegetables

import androidx.fragment.app.Fragment
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseHttpPageResponse
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VegetablePresenter : VegetableContract.Presenter() {
    override fun getVegetableType() {
        // The emitted value is ignored; just("") only triggers the single map step that performs
        // the request.
        Observable.just("")
            .map {
                return@map try {
                    // execute() blocks, so this step relies on subscribeOn(Schedulers.io()) to
                    // stay off the main thread. A null body is thrown as a NullPointerException so
                    // it takes the same path as a network failure.
                    RemoteApiClient.getVegetableType().execute().body()?.string() ?: throw (NullPointerException())
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { UIHelper.showCustomLoadingDialog((mView as Fragment).activity, false) }
            .doFinally { UIHelper.closeCustomLoadingProgress() }
            .doOnError { }
            .subscribe { json ->
                if (json.isNullOrEmpty()) {
                    // An empty string here covers every failure caught in map, so network errors
                    // and null bodies both end in this toast and nothing reaches the view.
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
                    return@subscribe
                } else {
                    try {
                        // The anonymous subclass keeps the full generic type, so Gson can build
                        // the data field as a VegetableTypeBean.
                        val type = object : TypeRefrence<BaseHttpResponse<VegetableTypeBean>>() {}.type
                        val response = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<*>>(json, type)
                        // A missing data field fails the cast and is caught below.
                        mView.setVegetableType(response.data as VegetableTypeBean)
                    } catch (e: Exception) {
                        // Parse or cast failures are only printed, so the view is left unchanged.
                        e.printStackTrace()
                    }
                }
            }
    }

    override fun getVegetableName(name: String?) {
        // A null name sends no request and shows no dialog.
        name?.let { name->
            Observable.just("")
                .map {
                    return@map try {
                        RemoteApiClient.getVegetableName(name).execute().body()?.string() ?: throw (NullPointerException())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { UIHelper.showCustomLoadingDialog((mView as Fragment).activity, false) }
                .doFinally { UIHelper.closeCustomLoadingProgress() }
                .subscribe { json ->
                    if (json.isNullOrEmpty()) {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
                        return@subscribe
                    } else {
                        try {
                            // The name lookup is parsed with the same VegetableTypeBean shape as
                            // the type list.
                            val type = object : TypeRefrence<BaseHttpResponse<VegetableTypeBean>>() {}.type
                            val response = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<*>>(json, type)
                            mView.setVegetableName(response.data as VegetableTypeBean)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
        }
    }

    override fun getFoodMarketList(position: Int, data: String?) {
        // A null data string skips the request entirely.
        data?.let { data ->
            Observable.just(data)
                .map {
                    return@map try {
                        RemoteApiClient.getFoodMarketList(data).execute().body()?.string() ?: throw (NullPointerException())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { UIHelper.showCustomLoadingDialog((mView as Fragment).activity, false) }
                .doFinally { UIHelper.closeCustomLoadingProgress() }
                .subscribe { json ->
                    if (json.isNullOrEmpty()) {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
                        return@subscribe
                    } else {
                        try {
                            // This response is a paged wrapper, so the result is read from rows
                            // rather than data.
                            val type = object : TypeRefrence<BaseHttpPageResponse<FoodMarketBean>>() {}.type
                            val response = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpPageResponse<*>>(json, type)
                            // position is passed through unchanged so the view can apply the list
                            // to the slot that asked for it.
                            mView.setFoodMarketList(position,response.rows as FoodMarketBean)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
        }
    }
}
