package com.melvira.www.main.user.model

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

/**
 * 接口示例回参实体信息
 */
data class CompanyResponse(
        // Renamed getter so it does not clash with the interface's getCode(): Int
        @SerializedName("code") @get:JvmName("getCode_2") val code: Int?,
        @SerializedName("data") val data: CompanyBean?,
        @SerializedName("message") val message: String?,
        @SerializedName("success") val success: Boolean = false
) : ResStatus {
    /**
     * A missing or null "code" in the reply is reported as 0, because the interface needs a
     * non-null Int.
     */
    override fun getCode(): Int {
        return code ?: 0
    }

    /**
     * Passes "message" through unchanged, so it may be null.
     */
    override fun getMes(): String? {
        return message
    }

}
