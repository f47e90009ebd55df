/*
 * A mutable holder for social-login token fields; expires_in and havephone have no defaults, so
 * every caller must supply them.
 */
package com.melvira.www.function.registerlogin.bean

data class Social(
    var tranid: String = "",
    var access_token: String = "",
    var expires_in: Int,
    var havephone: Int,
    var refresh_token: String = "",
    var scope: String = "",
    var token_type: String = ""
)
