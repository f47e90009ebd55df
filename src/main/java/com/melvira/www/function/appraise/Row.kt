/*
 * Holds one app entry with its rating data, and is Serializable so a whole Row can travel in a
 * Bundle, as the appraisal screen does under the "info" key.
 */
package com.melvira.www.function.appraise

import java.io.Serializable

data class Row(
    val app_img: String,
    val app_index: Int,
    val app_introduction: String,
    val app_introduction_url: String,
    val app_name: String,
    val app_type: Int,
    val app_url: String,
    val avg_score: Double,
    val business_tel: String,
    val business_user: String,
    val dept_name: String,
    val id: Int,
    val ienble: Int,
    val pass_count: Int,
    val skill_user: String
):Serializable
