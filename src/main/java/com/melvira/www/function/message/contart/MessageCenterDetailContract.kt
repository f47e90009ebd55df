/*
 * Declares a view that receives an integer and a presenter that loads messages by string type.
 */
package com.melvira.www.function.message.contart

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView

interface MessageCenterDetailContract {
    interface View : BaseView {
        fun setMessage(bean: Int)
    }

    abstract class Presenter : BasePresenter<View>() {
        internal abstract fun getMessageList(type: String)
    }
}
