/*
 * Detail values of one message. Only content is typed as String, and every other field is Any, so
 * readers must cast before use.
 */
package com.melvira.www.function.message.bean

data class MessageDetailBean(
        val back_msg: Any,
        val back_state: Any,
        val content: String,
        val createtime: Any,
        val describe: Any,
        val id: Any,
        val imgurl: Any,
        val sendtime: Any,
        val sendtype_id: Any,
        val server_flag: Any,
        val state: Any,
        val title: Any,
        val turntype_id: Any
)
