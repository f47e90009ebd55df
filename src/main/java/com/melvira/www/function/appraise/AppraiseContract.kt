/*
 * Declares the view and presenter pair for the appraise screen. The Presenter starts three
 * requests and passes results back through the View callbacks getData, getClientList and
 * setFunctionsList, or calls error.
 */
package com.melvira.www.function.appraise

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView
import com.melvira.www.function.appraise.fragment.AppraiseInfoBean
import com.melvira.www.main.home.model.FunctionsBean

interface AppraiseContract {

    interface View : BaseView {
        fun getData(list: AppraiseListBean)

        fun getClientList(bean: AppraiseInfoBean)

        fun error()

        fun setFunctionsList(bean: ArrayList<FunctionsBean>, isSuccess: Boolean)

    }

    abstract class Presenter : BasePresenter<View>() {

        abstract fun setAppraiseList()

        abstract fun setClientAppraiseRequest(pageindex: Int,appid: Int)


        abstract fun getFunctions()

    }
}
