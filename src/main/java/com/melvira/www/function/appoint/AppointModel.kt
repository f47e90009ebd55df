/*
 * Response envelope that MyAppointActivity parses from JSON, carrying a single AppointBean.
 */
package com.melvira.www.function.appoint

data class AppointModel(
    val code: String,
    val data: AppointBean,
    val message: String,
    val success: Boolean
)
