/*
 * Value holder pairing a string id with an integer expireTime.
 */
package com.melvira.www.function.search

data class Data(
    val expireTime: Int,
    val id: String
)
