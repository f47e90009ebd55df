/*
 * One page of messages in rows, together with paging counts and code, message and success status.
 */
package com.melvira.www.function.message.bean

data class MessageBean(
    val allrecords: Int,
    val code: Int,
    val message: String,
    val page: Int,
    val records: Int,
    val rows: ArrayList<MessageListBean>,
    val success: Boolean,
    val total: Int
) {

}
