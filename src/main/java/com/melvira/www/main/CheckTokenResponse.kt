/*
 * Holds a Gson-parsed token-check reply and reports its code and message through ResStatus.
 */
package com.melvira.www.main

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

data class CheckTokenResponse(
    @SerializedName("code")
    @get:JvmName("getCode_2")
    val code: Int?,
    @SerializedName("data")
    val data: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("success")
    val success: Boolean = false,
) : ResStatus {
    override fun getCode(): Int {
        return code ?: 0
    }

    override fun getMes(): String? {
        return message
    }
}
