/*
 * Gson-mapped, serializable wrapper holding the "now" object of a weather response.
 */
package com.melvira.www.main.home.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WeatherBeanResult(
    @SerializedName("now")
    val now: WeatherBeanNow
) : Serializable
