/*
 * Token reply parsed in startRecognizer, which checks success and uses data.id.
 */
package com.melvira.www.function.search

data class SearchNlsData(
    val `data`: Data,
    val success: Boolean
)
