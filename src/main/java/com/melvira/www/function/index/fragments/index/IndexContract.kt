/*
 * Pairs the price index screen with its presenter: getPrice requests the data, and the result
 * comes back through setPriceData or error.
 */
package com.melvira.www.function.index.fragments.index

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView

interface IndexContract {

    interface View: BaseView {

        // 数据获取成功
        fun setPriceData(bean: IndexBean)

        fun error()
    }

    abstract class Presenter: BasePresenter<View>() {

        // 获取价格数据
        abstract fun getPrice()
    }
}
