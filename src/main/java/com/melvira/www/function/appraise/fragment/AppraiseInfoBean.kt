package com.melvira.www.function.appraise.fragment

//评价及评价详情
data class AppraiseInfoBean(
    val allrecords: Int,
    val code: Int,
    val message: String,
    val page: Int,
    val records: Int,
    val rows: List<InfoRow>,
    val success: Boolean,
    val total: Int
)
