package com.melvira.www.function.liveVideo

/**
 * Holds a page number, page size and total count as read-only integers.
 */
data class Pager(
    val page: Int,
    val pageSize: Int,
    val total: Int
)
