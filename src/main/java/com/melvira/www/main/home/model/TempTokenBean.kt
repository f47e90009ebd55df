package com.melvira.www.main.home.model

/**
 *@Description: 获取到的tempToken
 */
data class TempTokenBean(
    val code: String,
    val data: String,
    val message: String,
    val success: Boolean
)
