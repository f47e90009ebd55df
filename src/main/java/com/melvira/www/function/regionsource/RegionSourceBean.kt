/*
 * Holds one area entry parsed from the area list response.
 */
package com.melvira.www.function.regionsource

data class RegionSourceBean(
    val areaname: String,
    val createtime: Any,
    val id: Int,
    val iindex: Int,
    val districtid:String)
