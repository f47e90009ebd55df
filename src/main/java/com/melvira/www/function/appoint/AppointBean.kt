/*
 * Holds one appointment record: its time window, the holder's identity fields, and a QR code
 * string.
 */
package com.melvira.www.function.appoint

data class AppointBean(
    val begin_time: String,
    val end_time: String,
    val id: Int,
    val idcard: String,
    val times: String,
    val user_name: String,
    val userid: String,
    val qrcode:String
    )
