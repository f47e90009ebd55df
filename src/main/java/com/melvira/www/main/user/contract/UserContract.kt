/*
 * Pairs the user screen's presenter and view: the presenter fetches a QR id and checks
 * authorization for a given id, and the view receives the QR details and the authorization
 * outcome.
 */
package com.melvira.www.main.user.contract

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView
import com.melvira.www.main.user.bean.QrIdDetail

interface UserContract {
    abstract class Presenter : BasePresenter<View>(){

        abstract fun getQrId()
        abstract fun checkAuth(qrid: String)
    }

    interface View :BaseView {

        fun setQrId(bean: QrIdDetail)
        /**
         * text is the message passed with the auth result.
         */
        fun setAuth(isSuccess: Boolean, text: String)
    }
}
