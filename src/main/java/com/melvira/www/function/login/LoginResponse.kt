/*
 * Wraps the login reply as a ResStatus, reporting its message and its code, with 0 standing in
 * when code is null.
 */
package com.melvira.www.function.login

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

data class LoginResponse(
		@SerializedName("code")
		val code: Int?,
		@SerializedName("data")
		val data: LoginBean?,
		@SerializedName("message")
		val message: String = "",
		@SerializedName("success")
		val success: Boolean = false
) : ResStatus{
	override fun getCode() = code ?: 0

	override fun getMes() = message
}
