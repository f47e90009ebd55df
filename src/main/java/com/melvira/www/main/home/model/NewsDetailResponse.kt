/*
 * Wraps a single NewsDetail with an Int code, message and success flag.
 */
package com.melvira.www.main.home.model

data class NewsDetailResponse(
    val code: Int,
    val message: String,
    val data: NewsDetail,
    val success: Boolean
)
