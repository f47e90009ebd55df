/*
 * Wraps a user reply from Gson and exposes its code and message through ResStatus.
 */
package com.melvira.www.main.user.model

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

data class UserResponse(
        @SerializedName("code")
        val codeValue: Int?,
        @SerializedName("data")
        val `data`: UserBean?,
        @SerializedName("message")
        val message: String?,
        @SerializedName("success")
        val success: Boolean = false,
) : ResStatus {
    /**
     * A null or absent code reads as 0.
     */
    override fun getCode(): Int = codeValue ?: 0

    /**
     * May return null when the reply has no message.
     */
    override fun getMes(): String? = message
}
