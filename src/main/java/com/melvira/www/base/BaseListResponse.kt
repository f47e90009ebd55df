/*
 * Status-only response with no data field. getCode maps a null code to 0 for ResStatus callers.
 */
package com.melvira.www.base

import com.google.gson.annotations.SerializedName
import com.melvira.www.network.ResStatus

data class BaseListResponse(
 @SerializedName("code") val code: Int? ,
 @SerializedName("message") val message: String? ,
 @SerializedName("success") val success:Boolean=false
) :ResStatus{
 override fun getCode(): Int = code ?:0

 override fun getMes(): String?  =  message
}
