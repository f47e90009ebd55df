/*
 * Maps a JSON reply's code, data, message and success fields and exposes the code and message
 * through ResStatus.
 */
package com.melvira.www.base

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

data class BaseResponse(@SerializedName("code") val code: Int?,
                        @SerializedName("data") val data : String?,
                        @SerializedName("message") val message: String?,
                        @SerializedName("success") val success: Boolean = false):ResStatus{
    override fun getCode(): Int {
        // A missing code reads as 0, so getCode never returns null.
        return code ?: 0
    }
    override fun getMes(): String? {
        return message
    }
}
