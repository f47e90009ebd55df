/*
 * Holds one vegetable list row with a numeric average price.
 */
package com.melvira.www.main.home.model

data class VegetablesListBean( //蔬菜列表项
    val avg_price: Double,
    val goods_name: String,
    val goods_spec: String,
    val goods_unit: String
)
