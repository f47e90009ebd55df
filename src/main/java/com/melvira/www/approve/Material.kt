/*
 * Bundles face image URL, ID card info, name, number and video URLs.
 */
package com.melvira.www.approve

data class Material(
    val faceImageUrl: String,
    val idCardInfo: IdCardInfo,
    val idCardName: String,
    val idCardNumber: String,
    val videoUrls: List<Any>
)
