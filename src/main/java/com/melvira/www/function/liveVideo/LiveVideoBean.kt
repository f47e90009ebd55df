/*
 * Response envelope: status code, message, success flag and the Data payload.
 */
package com.melvira.www.function.liveVideo

data class LiveVideoBean(
    val code: String,
    val `data`: Data,
    val message: String,
    val success: Boolean
)
