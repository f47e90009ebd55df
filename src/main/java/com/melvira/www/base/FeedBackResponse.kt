/*
 * Maps a reply holding only code, message and success, and exposes the code and message through
 * ResStatus.
 */
package com.melvira.www.base

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

data class FeedBackResponse(@SerializedName("code") val code: Int?,
                        @SerializedName("message") val message: String?,
                        @SerializedName("success") val success: Boolean = false):ResStatus{
    override fun getCode(): Int {
        // A null code becomes 0.
        return code ?: 0
    }
    override fun getMes(): String? {
        return message
    }
}
