/*
 * Same wrapper shape as BannerModel, but its data list holds BlockData.
 */
package com.melvira.www.main.home.model

data class BlockBannerInfoBean(
    val code: String,
    val data: List<BlockData>,
    val message: String,
    val success: Boolean
)
