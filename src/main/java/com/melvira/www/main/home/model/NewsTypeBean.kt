/*
 * Immutable data class pairing a columnId string with its columnName string, compared by value.
 */
package com.melvira.www.main.home.model

data class NewsTypeBean(
    val columnId: String,
    val columnName: String
)
