/*
 * Fetches the index price data on an IO thread, then parses it into a BaseHttpResponse of
 * IndexBean on the main thread and passes it to the view. A loading dialog opens on subscribe and
 * closes when the stream ends. Errors at any stage are printed and swallowed, so the view gets no
 * callback.
 */
package com.melvira.www.function.index.fragments.index

import androidx.fragment.app.Fragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IndexPresenter : IndexContract.Presenter(){
    override fun getPrice() {
        // The emitted empty string only starts the chain; map ignores it.
        Observable.just("")
            .map {
                try {
                    RemoteApiClient.getPrice().execute().body()!!.string()
                }catch (e:Exception){
                    e.printStackTrace()
                    ""
                }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Assumes mView is a Fragment attached to an activity. Otherwise this throws.
                UIHelper.showCustomLoadingDialog((mView as Fragment).activity,false)
            }
            .doFinally {
                UIHelper.closeCustomLoadingProgress()
            }
            .subscribe {
                try {
                    val type = object : TypeRefrence<BaseHttpResponse<IndexBean>>() {}.type
                    // When the fetch failed and returned an empty string, Gson yields null, so the
                    // cast throws and the catch below handles it.
                    val response = GsonUtil.COMMON_GSON?.gson?.fromJson<Any>(it,type) as BaseHttpResponse<*>
                    mView.setPriceData(response.data as IndexBean)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

    }
}
