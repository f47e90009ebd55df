/*
 * Holds a page of NewsBean rows alongside page, records, total, allrecords counts and status
 * fields.
 */
package com.melvira.www.main.home.model

data class NewsResponse(
    val allrecords: Int,
    val code: Int,
    val message: String,
    val page: Int,
    val records: Int,
    val rows: List<NewsBean>,
    val success: Boolean,
    val total: Int
)
