/*
 * Presenter base that holds its view and context. setView ends by calling initData, so the
 * two-argument form stores the context before initData runs.
 */
package com.melvira.www.base

import android.content.Context

abstract class BasePresenter<V : BaseView> {

    lateinit var mView: V

    lateinit var mContext: Context

    fun setView(view: V) {
        mView = view
        initData()
    }

    fun setView(view: V, context: Context) {
        mContext = context
        setView(view)
    }

    open fun initData() {
    }
}
