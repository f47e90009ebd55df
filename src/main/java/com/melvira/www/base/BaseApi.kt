/*
 * Supplies reusable RxJava transformers that run upstream work on the io scheduler and deliver
 * results on the Android main thread. The Context overload also ties a loading dialog and an error
 * toast to the request's lifecycle.
 */
package com.melvira.www.base

import android.content.Context
import com.melvira.www.util.UIHelper
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BaseApi {
    // io 线程订阅，主线程回调
    fun <T> getScheduler(): ObservableTransformer<T, T>? = ObservableTransformer<T, T> { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    // 同上，并在请求期间显示加载框
    fun <T> getScheduler(context: Context): ObservableTransformer<T, T>? = ObservableTransformer<T, T> { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            UIHelper.showCustomLoadingDialog(context,false)
        }.doFinally {
            // doFinally runs after completion, error or disposal, so the dialog closes in every
            // case.
            UIHelper.closeCustomLoadingProgress()
        }.doOnError {//请求失败回调
            UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
        }
    }
}
