/*
 * Pairs view callbacks for a loaded LiveVideoBean or an error with a presenter that fetches by
 * page and size.
 */
package com.melvira.www.function.liveVideo

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView

class LiveVideoContract{

    interface View:BaseView{
        fun setListVideo(bean: LiveVideoBean)
        fun error()
    }

    abstract class Presenter:BasePresenter<View>(){
        abstract fun getListVideo(page: Int, size: Int)
    }
}
