/*
 * Immutable record of nine read-only fields; as a data class it compares by value.
 */
package com.melvira.www.main.home.model

data class BannerData(
    val business: Any,
    val childtype: String,
    val id: Int,
    val iindex: Int,
    val roottype: String,
    val title: String,
    val url: String,
    val jumpurl: String,
    val type: Int
)
