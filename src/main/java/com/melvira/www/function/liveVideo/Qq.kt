package com.melvira.www.function.liveVideo

/**
 * Pairs a read-only image string with a read-only text string.
 */
data class Qq(
    val image: String,
    val text: String
)
