/*
 * Immutable result carrying an integer code, a text message and a success flag.
 */
package com.melvira.www.main.user.bean

data class QrIdResponse(
    val code: Int,
    val message: String,
    val success: Boolean
)
