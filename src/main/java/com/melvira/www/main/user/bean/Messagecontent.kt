/*
 * Immutable message body that nests a QrInfo alongside three string fields.
 */
package com.melvira.www.main.user.bean

data class Messagecontent(
    val qrinfo: QrInfo,
    val qrtype: String,
    val opertime: String,
    val qrid: String
)
