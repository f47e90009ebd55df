/*
 * Article detail record; publishedTime is its only var, so it can be reassigned after
 * construction.
 */
package com.melvira.www.main.home.model

data class NewsDetail(
    val manuscriptId: String,
    val channelId: String,
    val websiteId: String,
    val title: String,
    val subTitle: String,
    val url: String,
    val urlRule: String,
    val content: String,
    var publishedTime: Long,
    val metadata: List<Metadata>
)
