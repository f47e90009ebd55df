package com.melvira.www.function.liveVideo

/**
 * Holds three read-only, non-null strings named default, flv and m3u8.
 */
data class PullUrls(
    val default: String,
    val flv: String,
    val m3u8: String
)
