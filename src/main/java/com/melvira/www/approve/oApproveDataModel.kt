package com.melvira.www.approve

/**
 * Holds a bizId with its token; both are non-null Strings.
 */
data class oApproveDataModel(
    val bizId: String,
    val token: String
)
