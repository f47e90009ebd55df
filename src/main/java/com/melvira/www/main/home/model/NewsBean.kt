/*
 * Immutable record of one news item; its times are strings, while id and readcount are Ints.
 */
package com.melvira.www.main.home.model

data class NewsBean(
    val formtrelease_time: String,
    val id: Int,
    val imageurl: String,
    val news_gather_time: String,
    val news_release_time: String,
    val news_source: String,
    val readcount: Int,
    val title: String
)
