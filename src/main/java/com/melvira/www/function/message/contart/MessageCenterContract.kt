/*
 * Pairs a view that receives a page of messages or one message's detail with a presenter that
 * loads them by page and size or by detail id, returning results through the view's setters.
 */
package com.melvira.www.function.message.contart

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView
import com.melvira.www.function.message.bean.MessageDetailBean
import com.melvira.www.function.message.bean.MessageListBean
import java.util.ArrayList

interface MessageCenterContract {
    interface View : BaseView {
        fun setMessage(bean: ArrayList<MessageListBean>)
        fun setMessageDetail(bean: MessageDetailBean)
    }

    abstract class Presenter : BasePresenter<View>() {
        internal abstract fun getMessageList(pageindex: Int, pagesize: Int)
        internal abstract fun getMessageDetail(detailid: String)
    }
}
