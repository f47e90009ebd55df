/*
 * A Gson model of a code response envelope, read by network code through ResStatus.
 */
package com.melvira.www.function.registerlogin.bean

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

/**
 * Renaming the property getter to getCode_2 avoids a JVM signature clash with ResStatus.getCode().
 */
data class CodeResponseBean (
        @SerializedName("code") @get:JvmName("getCode_2") val code: Int?,
        @SerializedName("data") val data: CodeBean?,
        @SerializedName("message") val message: String?,
        @SerializedName("success") val success: Boolean = false
) : ResStatus {
    /**
     * When "code" is absent, the status reads as 401.
     */
    override fun getCode(): Int = code ?: 401

    override fun getMes(): String? = message
}
