/*
 * Builds a callback for an identity audit result. On a pass it runs a two-step chain: it fetches
 * the verification result for `bizId` and parses it into `ApproveUserData`. It then sends the name
 * and ID number from its material to the approve endpoint, caching both locally if the response
 * reports success. Both network calls run synchronously on the IO scheduler, and a `TabEvent` is
 * then posted on the main thread through EventBus.
 */
package com.melvira.www.approve

import android.content.Context

import com.alibaba.security.realidentity.ALRealIdentityCallback
import com.alibaba.security.realidentity.ALRealIdentityResult

import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseListResponse
import com.melvira.www.main.MainActivity
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class ApproveUtil(var context: Context) {
    private var token: String? = null
    /**
     * Read only when a pass result arrives, as the key for the result lookup.
     */
    private var bizId: String? = null

    fun start() {
    }

    private fun getALRealIdentityCallback(): ALRealIdentityCallback {
        return object : ALRealIdentityCallback {
            override fun onAuditResult(result: ALRealIdentityResult?, message: String?) {
                if (result == ALRealIdentityResult.AUDIT_PASS) {
                    // `bizId` is unwrapped before the chain exists, so a null throws from
                    // `onAuditResult` itself instead of reaching the error handler below.
                    Observable.just(bizId!!)
                        .map {
                            // `execute()` blocks, which is safe here only because
                            // `subscribeOn(Schedulers.io())` moves this work off the main thread.
                            // A null body throws inside `map` and goes to the error callback.
                            val resultJson =
                                RemoteApiClient.getResult(it).execute().body()!!.string()
                            GsonUtil.COMMON_GSON.gson.fromJson(resultJson, ApproveUserData::class.java)
                        }.subscribeOn(Schedulers.io())
                        .flatMap {
                            // The inner observable has no scheduler of its own, so it runs on the
                            // same IO thread that emitted the parsed data.
                            Observable
                                .just(it).map {
                                    // The request body is built by interpolation, for example
                                    // `{"userName":"<idCardName>","idCard":"<idCardNumber>"}`.
                                    val str =
                                        RemoteApiClient.approve("{\"userName\":\"${it.material.idCardName}\",\"idCard\":\"${it.material.idCardNumber}\"}")
                                            .execute().body()!!.string()
                                    val response = GsonUtil.COMMON_GSON.gson.fromJson(
                                        str,
                                        BaseListResponse::class.java
                                    )
                                    // Only a successful response caches the values. Because this
                                    // `if` is the last statement, the `map` emits `Unit` either
                                    // way, so an unsuccessful but parseable response still reaches
                                    // the success callback.
                                    if (response.success) {
                                        CacheUtils.putString(
                                            AppBaseContext.mContext,
                                            "userName",
                                            it.material.idCardName
                                        )
                                        CacheUtils.putString(
                                            AppBaseContext.mContext,
                                            "idCard",
                                            it.material.idCardNumber
                                        )
                                    }
                                }
                        }.observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Runs on the main thread because of `observeOn`. It is posted
                            // whenever both calls return parseable bodies, whether or not approve
                            // reported success.
                            EventBus.getDefault().post(MainActivity.TabEvent().apply { current = 10 })
                        }, {
                            // A failed result or approve call, like a failed audit, leaves cache and tabs unchanged.
                        })
                } else if (result == ALRealIdentityResult.AUDIT_FAIL) {
                } else if (result == ALRealIdentityResult.AUDIT_NOT) {
                }
            }
        }
    }
}
