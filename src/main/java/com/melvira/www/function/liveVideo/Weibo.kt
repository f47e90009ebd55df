/*
 * Holds the image and text used for one share target.
 */
package com.melvira.www.function.liveVideo

data class Weibo(
    val image: String,
    val text: String
)
