/*
 * Parsed result of an identity verification lookup, carrying the scores, material and status.
 */
package com.melvira.www.approve

data class ApproveUserData(
    val authorityComparisionScore: Double,

    val faceComparisonScore: Any,
    val idCardFaceComparisonScore: Any,
    val material: Material,
    val requestId: String,
    val verifyStatus: Int
)
