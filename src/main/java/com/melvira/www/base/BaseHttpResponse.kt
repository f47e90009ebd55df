/*
 * Gson-mapped response wrapper carrying a payload of type T. Through ResStatus it reports a
 * missing code as 0.
 */
package com.melvira.www.base

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

data class BaseHttpResponse<T>(
 @SerializedName("code") val code: Int? ,
 @SerializedName("data") val data: T,
 @SerializedName("message") val message: String? ,
 @SerializedName("success") val success:Boolean=false)
 :ResStatus{
 override fun getCode(): Int = code?:0

 override fun getMes(): String?  =  message
}
