/*
 * Read-only record whose image list is typed Image, while the video list accepts elements of any
 * type.
 */
package com.melvira.www.main.home.model

data class BlockData(
    val id: Int,
    val image: List<Image>,
    val page_code: String,
    val page_id: Int,
    val rank: Int,
    val resource_code: String,
    val resource_name: String,
    val url: String,
    val video: List<Any>
)
