/*
 * Holds the token fields of a login reply, mapped by Gson from the JSON keys named in each
 * annotation, all kept as strings.
 */
package com.melvira.www.function.login

import com.google.gson.annotations.SerializedName

data class LoginBean (
		@SerializedName("access_token")
		val accessToken: String="",
		@SerializedName("token_type")
		val tokenType: String="",
		@SerializedName("refresh_token")
		val refreshToken: String="",
		@SerializedName("expires_in")
		val expiresIn: String="",
		@SerializedName("scope")
		val scope: String="",
		@SerializedName("isFirst")
		val isFirst: String=""
)
