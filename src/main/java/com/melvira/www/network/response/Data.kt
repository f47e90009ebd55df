/*
 * Payload holding an images string and a uuid, nested inside ImageCodeResponse.
 */
package com.melvira.www.network.response

data class Data(
    val images: String,
    val uuid: String
)
