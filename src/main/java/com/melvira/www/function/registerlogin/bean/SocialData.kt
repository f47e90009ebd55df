package com.melvira.www.function.registerlogin.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of the card code login.
 */
data class SocialData(
        @SerializedName("code") val code: Int,
        @SerializedName("data") val data: Social,
        @SerializedName("message") val message: String,
        @SerializedName("success") val success: Boolean
)
