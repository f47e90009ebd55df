/*
 * Wraps a mutable ArrayList of NewsNewBean with code, message and success status fields.
 */
package com.melvira.www.main.home.model

import java.util.ArrayList

data class NewsNewResponse(
    val code: Int,
    val message: String,
    val data: ArrayList<NewsNewBean>,
    val success: Boolean
)
