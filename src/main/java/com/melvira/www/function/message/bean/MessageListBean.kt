/*
 * Holds one row of the message list, with a changeable read flag.
 */
package com.melvira.www.function.message.bean

data class MessageListBean(
    val readtime: String,
    var isread: Int,
    val message_des: String,
    val message_title: String,
    val createtime: String,
    val id: Int
)
