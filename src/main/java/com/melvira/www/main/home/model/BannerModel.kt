/*
 * Wraps a list of BannerData with code, message and success fields.
 */
package com.melvira.www.main.home.model

data class BannerModel(
    val code: String,
    val data: List<BannerData>,
    val message: String,
    val success: Boolean
)
