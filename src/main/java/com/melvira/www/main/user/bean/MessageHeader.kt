/*
 * Immutable value holding six non-null string fields of a message header.
 */
package com.melvira.www.main.user.bean

data class MessageHeader(
    val sign: String,
    val errorInfo: String,
    val businesstype: String,
    val errorCode: String,
    val syscode: String,
    val version: String
)
