/*
 * Wraps a name-and-url Data with an Int code, a message of any type and a success flag.
 */
package com.melvira.www.function.userinfo

data class UpDataFileBean(
        val code: Int,
        val data: Data,
        val message: Any,
        val success: Boolean
)
