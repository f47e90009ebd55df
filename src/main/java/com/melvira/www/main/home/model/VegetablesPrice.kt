/*
 * Carries one vegetable price entry, with the average price kept as text.
 */
package com.melvira.www.main.home.model

data class VegetablesPrice(
    val goods_name: String,
    val goods_unit: String,
    val catalog: String,
    val avg_price: String
)
