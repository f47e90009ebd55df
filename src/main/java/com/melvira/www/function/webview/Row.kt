/*
 * One news comment as parsed from the comment-list response, including its audit fields.
 */
package com.melvira.www.function.webview

data class Row(
    val auditdes: String,
    val commond: String,
    val createtime: String,
    val iaudit: Int,
    val id: Int,
    val newsid: Int,
    val userid: String
)
