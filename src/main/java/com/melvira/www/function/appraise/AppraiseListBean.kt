/*
 * Holds one page of scene rows with paging counts and a status, parsed from JSON by Gson.
 */
package com.melvira.www.function.appraise

import java.io.Serializable

data class AppraiseListBean(
        val allrecords: Int,
        val code: Int,
        val page: Int,
        val records: Int,
        val rows: List<Row>,
        val success: Boolean,
        val total: Int
): Serializable
