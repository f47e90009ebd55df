/*
 * Holds current weather readings, with the temperature as text and the update time as a string.
 */
package com.melvira.www.main.home.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * temp is a string, while feels_like and rh are integers, so Gson needs numeric JSON values for
 * those two.
 */
data class WeatherBeanNow(
    @SerializedName("text")
    val text: String,
    @SerializedName("temp")
    val temp: String,
    @SerializedName("feels_like")
    val feels_like: Int,
    @SerializedName("rh")
    val rh: Int,
    @SerializedName("wind_class")
    val wind_class: String,
    @SerializedName("wind_dir")
    val wind_dir: String,
    @SerializedName("uptime")
    val uptime: String
):Serializable
