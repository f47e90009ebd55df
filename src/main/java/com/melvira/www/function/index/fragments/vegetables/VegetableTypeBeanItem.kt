/*
 * Holds one vegetable entry: catalog, name, market prices, goods unit and level, plus a mutable
 * selection flag.
 */
package com.melvira.www.function.index.fragments.vegetables

/**
 * Only isSelect is mutable; it defaults to false when omitted.
 */
data class VegetableTypeBeanItem(
    val catalog: String,
    val name: String,
    var isSelect: Boolean = false,
    /**
     * 市场名称
     */
    val shop_name: String,

    /**
     * 市场价格
     */
    val shop_price: String,

    /**
     * 最近价格
     */
    val last_price: String,

    /**
     * 价格增加
     */
    val price_increase: String,

    /**
     * 商品名称
     */
    val goods_name: String,

    /**
     * 商品单位
     */
    val goods_unit: String,

    /**
     * 商品等级
     */
    val level: String
)
