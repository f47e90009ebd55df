/*
 * A serializable Gson model with one nullable "key" field, shaped like CodeBean.
 */
package com.melvira.www.function.registerlogin.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MachCodeBean (
        @SerializedName("key") val key: String?
        ) : Serializable
