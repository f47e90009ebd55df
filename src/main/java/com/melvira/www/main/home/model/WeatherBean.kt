/*
 * Holds one regional weather record with its day, night and current weather, temperature strings,
 * batch number and creation time.
 */
package com.melvira.www.main.home.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson maps each JSON key named in SerializedName to its property, and Serializable allows the
 * whole record to be serialized; temperatures are strings, so any numeric use needs parsing.
 */
data class WeatherBean(
    @SerializedName("batch_no")
    val batch_no: Int,
    @SerializedName("create_time")
    val create_time: String,
    @SerializedName("day_weather")
    val day_weather: String,
    @SerializedName("hours")
    val hours: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("max_temp")
    val max_temp: String,
    @SerializedName("min_temp")
    val min_temp: String,
    @SerializedName("night_weather")
    val night_weather: String,
    @SerializedName("region_code")
    val region_code: String,
    @SerializedName("region_name")
    val region_name: String,
    @SerializedName("temperature")
    val temperature: String,
    @SerializedName("weather")
    val weather: String
):Serializable
