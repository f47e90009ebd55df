/*
 * Describes one function entry for a multi-type list. Its type field chooses between OPTIONS_TITLE
 * and OPTIONS_ITEM, and getItemType reports it to the adapter.
 */
package com.melvira.www.main.home.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class FunctionsBean(
    val carousel_url: String = "",
    val app_img:String ="",
    val app_index: Int,
    val app_name: String = "",
    val app_url: String  = "",
    val id: Int,
    val app_introduction: String = "",
    val group_img_url: String = "",
    val group_img_drawable :Int,
    val app_introduction_url: String = "",
    val avg_score: Double,
    var type: Int = OPTIONS_ITEM,
    var selector: Boolean = false,
) : Serializable, MultiItemEntity {
    /**
     * Builds an entry named "更多" whose numeric fields are all zero and whose type stays
     * OPTIONS_ITEM.
     */
    constructor() : this("", "", 0, "更多", "", 0, "", "", 0, "", 0.0)

    companion object{
        const val OPTIONS_TITLE = 1
        const val OPTIONS_ITEM = 2
    }
    override fun getItemType(): Int = type
}
