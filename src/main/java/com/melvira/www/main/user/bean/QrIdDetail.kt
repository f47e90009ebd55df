/*
 * Pairs a MessageHeader with a Messagecontent as one immutable value.
 */
package com.melvira.www.main.user.bean

data class QrIdDetail(
    val message_header: MessageHeader,
    val message_content: Messagecontent
)
