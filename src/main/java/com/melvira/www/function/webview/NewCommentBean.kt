/*
 * Gson target for one page of news comments, holding paging counts, status flags and the comment
 * rows.
 */
package com.melvira.www.function.webview

data class NewCommentBean(
    val allrecords: Int,
    val code: Int,
    val message: String,
    val page: Int,
    val records: Int,
    val rows: List<Row>,
    val success: Boolean,
    val total: Int
)
