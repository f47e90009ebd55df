/*
 * Image resource row usable as a multi-type adapter item; getItemType returns the mutable iType, 0
 * by default, not the constructor's type field.
 */
package com.melvira.www.main.home.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class Img(
    val id: Int,
    val iindex: Int,
    val isdel: Int,
    val isuse: Int,
    val resourcename: String,
    val skiptype: Int,
    val resourcetype: Int,
    val resourceurl: String,
    val appurl: String,
    val jumpurl: String = "",
    val type: Int = 0
):MultiItemEntity{
    var iType=0
    override fun getItemType(): Int {
        return iType
    }
}
