/*
 * Holds the record carried in FeedBackBean's data field.
 */
package com.melvira.www.function.feedback.model

data class Data(
    val app_id: Int,
    val createtime: String,
    val description: String,
    val id: Int,
    val user_id: String

)
