/*
 * Pairs the bizId and token strings in one immutable value.
 */
package com.melvira.www.approve

data class ApproveDataModel(
    val bizId: String,
    val token: String
)
