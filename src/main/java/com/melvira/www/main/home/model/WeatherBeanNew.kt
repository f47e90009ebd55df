/*
 * Wraps the JSON result object in a WeatherBeanResult for Gson.
 */
package com.melvira.www.main.home.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WeatherBeanNew(
    @SerializedName("result")
    val result: WeatherBeanResult
):Serializable
