/*
 * Without @SerializedName, Gson matches JSON keys to these property names exactly.
 */
package com.melvira.www.function.registerlogin.bean

data class RegisterSmsBean(
    val code: Int,
    val `data`: Data,
    val message: String,
    val success: Boolean
)
