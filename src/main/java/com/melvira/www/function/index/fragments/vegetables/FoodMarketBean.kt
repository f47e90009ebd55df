/*
 * Holds the market vegetable price rows as a list of FoodMarketItem. Each override only returns
 * the ArrayList result, so the class behaves exactly like ArrayList<FoodMarketItem> under its own
 * type name.
 */
package com.melvira.www.function.index.fragments.vegetables

/**
市场菜价
 */
class FoodMarketBean : ArrayList<FoodMarketItem>(){
    override fun contains(element: FoodMarketItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: FoodMarketItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: FoodMarketItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): FoodMarketItem {
        return super.removeAt(index)
    }

    override fun remove(element: FoodMarketItem): Boolean {
        return super.remove(element)
    }
}
