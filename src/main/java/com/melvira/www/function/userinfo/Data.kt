/*
 * Pairs a name with a url; UpDataFileBean carries one as its data.
 */
package com.melvira.www.function.userinfo

data class Data(
        val name: String,
        val url: String
)
