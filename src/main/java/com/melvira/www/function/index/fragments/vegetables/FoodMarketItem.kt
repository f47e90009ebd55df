/*
 * One market price row; only priceIncrease may be null.
 */
package com.melvira.www.function.index.fragments.vegetables

data class FoodMarketItem(
    val oldShopPrice: String,
    val priceIncrease: String?,
    val shopName: String,
    val shopPrice: String
)
