/*
 * Immutable news item fields plus newsSource, the only var, which defaults to an empty string.
 */
package com.melvira.www.main.home.model

data class NewsNewBean(
    val publisTime: String,
    val manuscriptId: String,
    val title: String,
    val channelId: String,
    var newsSource: String = ""
)
