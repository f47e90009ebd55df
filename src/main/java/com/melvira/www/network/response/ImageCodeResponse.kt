/*
 * Response shape with a status code, a success flag, an untyped message and a Data payload.
 */
package com.melvira.www.network.response

data class ImageCodeResponse(
    val code: Int,
    val `data`: Data,
    val message: Any,
    val success: Boolean
)
