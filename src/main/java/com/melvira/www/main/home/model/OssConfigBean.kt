/*
 * Immutable data class holding an integer istoken together with a string value.
 */
package com.melvira.www.main.home.model

data class OssConfigBean(
    val istoken: Int,
    val value: String
)
