/*
 * Paged response wrapper whose rows field holds the page's items as T.
 */
package com.melvira.www.base

data class BaseHttpPageResponse<T>(
    val allrecords: Int,
    val code: Int,
    val message: String,
    val page: Int,
    val records: Int,
    val rows: T,
    val success: Boolean,
    val total: Int
)
