/*
 * One image resource record; version is Any, accepting any value type.
 */
package com.melvira.www.main.home.model

data class Image(
    val displaysize: String,
    val id: Int,
    val resource_type: Int,
    val url: String,
    val version: Any
)
