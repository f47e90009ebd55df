/*
 * One listed app's name, links, introduction, average score and id, with image and proxy fields
 * typed Any.
 */
package com.melvira.www.main.home.model

data class ListAppInfoBean(
    val app_img: Any,
    val app_introduction: String,
    val app_introduction_url: String,
    val app_name: String,
    val app_proxy_url: Any,
    val app_url: String,
    val avg_score: Double,
    val id: Int,
    val introduction_proxy_url: Any
)
