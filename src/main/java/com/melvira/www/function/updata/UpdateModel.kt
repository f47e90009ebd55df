/*
 * Holds a response with a text code, a message, a success flag and a nested Data payload.
 */
package com.melvira.www.function.updata

data class UpdateModel(
        val code: String,
        val data: Data,
        val message: String,
        val success: Boolean
)
