/*
 * Holds one feedback entry as plain fields. As a data class, it gets equals, hashCode, copy and
 * toString.
 */
package com.melvira.www.function.appraise.fragment

data class InfoRow(
    val app_id: String,
    val create_time: String,
    val examine: Int,
    val examine_time: String,
    val id: Int,
    val message_des: String,
    val service_manner: Int,
    val user_id: String,
    val nickName: String
)
