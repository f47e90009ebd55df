/*
 * A Gson-mapped, serializable holder for the nullable "key" of a code response.
 */
package com.melvira.www.function.registerlogin.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CodeBean (
        @SerializedName("key") val key: String?
        ) : Serializable
