/*
 * Immutable response holder with a string code, message, success flag and Line list.
 */
package com.melvira.www.main.home.model

data class MetroBean(
    val code: String,
    val data: List<Line>,
    val message: String,
    val success: Boolean
)
