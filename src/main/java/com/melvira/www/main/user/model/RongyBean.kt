/*
 * Holds a numeric code, a token and a user id as read-only values.
 */
package com.melvira.www.main.user.model

data class RongyBean(
    val code:Int,
    val token:String,
    val userId:String
)
