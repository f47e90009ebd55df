package com.melvira.www.function.registerlogin.bean

import com.google.gson.annotations.SerializedName

/**
 * Parsed from the message string of a SocialResponseBean; resp is the card login page URL.
 */
data class SocialBean(
        @SerializedName("resp") val resp: String
)
