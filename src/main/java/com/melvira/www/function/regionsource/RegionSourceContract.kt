/*
 * Pairs the region screen with its presenter: getListArea fetches the areas and delivers them
 * through View.setDataList.
 */
package com.melvira.www.function.regionsource

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView

interface RegionSourceContract {
    interface View: BaseView {
      fun setDataList(list:ArrayList<RegionSourceBean>)
    }
    abstract class Presenter:BasePresenter<View>(){
        internal abstract fun getListArea()
    }
}
