/*
 * Holds five strings: access key id and secret, expiration, security token and status code.
 */
package com.melvira.www.function.userinfo

data class OssRequestData(
        val AccessKeyId: String,
        val AccessKeySecret: String,
        val Expiration: String,
        val SecurityToken: String,
        val StatusCode: String
)
