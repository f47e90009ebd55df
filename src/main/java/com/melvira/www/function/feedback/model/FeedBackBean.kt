/*
 * Wraps a response: status code, message, success flag and one Data record.
 */
package com.melvira.www.function.feedback.model

data class FeedBackBean(
    val code: String,
    val `data`: Data,
    val message: String,
    val success: Boolean
)
