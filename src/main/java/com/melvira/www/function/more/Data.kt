/*
 * Describes one group: its FunctionsBean list in appinfolist, text, image and carousel URLs, and
 * numeric fields; createtime, lastupdatetime and userid are typed Any and accept any value.
 */
package com.melvira.www.function.more

import com.melvira.www.main.home.model.FunctionsBean

import java.io.Serializable

data class Data(val appinfolist: List<FunctionsBean>,
                val createtime: Any,
                val group_img_url: String,
                val des: String,
                val carousel_url: String,
                val groupname: String,
                val id: Int,
                val ienble: Int,
                val iindex: Int,
                val lastupdatetime: Any,
                val userid: Any)
    :Serializable
