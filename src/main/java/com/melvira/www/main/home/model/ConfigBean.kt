/*
 * Plain configuration record: key, value, description and an istoken flag.
 */
package com.melvira.www.main.home.model

data class ConfigBean(
    val des: String,
    val istoken: Int,
    val key: String,
    val value: String
)
