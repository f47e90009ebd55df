package com.melvira.www.function.registerlogin.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of the social card checks; on success message holds a SocialBean as a JSON string.
 */
data class SocialResponseBean(
        @SerializedName("code") val code: Int?,
        @SerializedName("message") val message: String?,
        @SerializedName("success") val success: Boolean?
)
