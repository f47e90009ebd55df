/*
 * Holds one resource record's numeric fields, name, type and URL immutably.
 */
package com.melvira.www.main.welcome

data class WelcomeImageBean(
    val id: Int,
    val iindex: Int,
    val isdel: Int,
    val isuse: Int,
    val resourcename: String,
    val resourcetype: Int,
    val resourceurl: String
)
