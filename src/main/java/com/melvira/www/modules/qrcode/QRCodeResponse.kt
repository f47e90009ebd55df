/*
 * Reply data for the user's QR code; MyQrcodeActivity renders eidqrcode.
 */
package com.melvira.www.modules.qrcode

data class QRCodeResponse(
    val appeidcode: String,
    val bizSequenceId: String,
    val eidqrcode: String
)
