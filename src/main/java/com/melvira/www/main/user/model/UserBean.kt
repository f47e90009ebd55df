/*
 * Holds a user's profile as parsed from JSON by Gson, with each property bound to the JSON key
 * named in its @SerializedName annotation.
 */
package com.melvira.www.main.user.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * carList alone has no default and is nullable, so every Kotlin constructor call must pass it,
 * possibly as null.
 */
data class UserBean(
	@SerializedName("idCard")
	var idCard: String = "",
	@SerializedName("username")
	var username: String = "",
	@SerializedName("phone")
	var phone: String = "",
	@SerializedName("sex")
	var sex: String = "",
	@SerializedName("nickname")
	var nickname: String = "",
	@SerializedName("source")
	var source: String = "",
	@SerializedName("userid")
	var userid: String = "",
	@SerializedName("headimgurl")
	var headimgurl: String = "",
	@SerializedName("carList")
	var carList: List<String>?,
	@SerializedName("uuid")
	var uuid: String = "",
	@SerializedName("isEnterprise")
	var isEnterprise: String = ""
) : Serializable
