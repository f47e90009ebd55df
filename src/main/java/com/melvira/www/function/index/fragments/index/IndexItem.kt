/*
 * One row of the price index; name, price, des, img_url and updatetime feed the list rows and the
 * header.
 */
package com.melvira.www.function.index.fragments.index

data class IndexItem(
    val des: String,
    val id: Int,
    val iindex: Int,
    val img_url: String,
    val name: String,
    val price: String,
    val updatetime: String
)
