/*
 * Response envelope shaped like AppointModel, except its data is a list of strings.
 */
package com.melvira.www.function.appoint

data class AppointTimeDesModel(
    val code: String,
    val data: List<String>,
    val message: String,
    val success: Boolean
)
