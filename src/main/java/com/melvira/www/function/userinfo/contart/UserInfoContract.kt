/*
 * Declares the user-info screen contract: a view that receives an integer message and a presenter
 * that loads a message list by type.
 */
package com.melvira.www.function.userinfo.contart

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView

interface UserInfoContract {
    interface View: BaseView{
        fun setMessage(bean: Int)
    }

    abstract  class Presenter : BasePresenter<View>(){
        internal abstract fun getMessageList( type: String)
    }
}
