/*
 * Pairs the vegetable price screen's view callbacks with the presenter requests that drive them
 * (types, names and market lists). Both the market-list request and its result carry a position
 * index.
 */
package com.melvira.www.function.index.fragments.vegetables

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView

interface VegetableContract {

    interface View: BaseView {

        fun setVegetableType(bean: VegetableTypeBean)

        fun setVegetableName(bean: VegetableTypeBean)

        fun setFoodMarketList(position:Int,bean: FoodMarketBean)

        fun error()
    }

    abstract class Presenter : BasePresenter<View>(){

        abstract fun getVegetableType()

        abstract fun getVegetableName(name: String?)

        abstract fun getFoodMarketList(position:Int,data: String?)

    }
}
