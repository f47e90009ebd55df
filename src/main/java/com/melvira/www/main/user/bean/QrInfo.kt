/*
 * Immutable pair of two non-null strings, nested inside Messagecontent.
 */
package com.melvira.www.main.user.bean

data class QrInfo(
    val random: String,
    val sysName: String
)
