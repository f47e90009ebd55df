/*
 * Plain holder of pass-code, trial and payment settings, with no logic of its own.
 */
package com.melvira.www.function.liveVideo

data class Auth(
    val isSinglePasscodeEnabled: Boolean,
    val isTrailEnabled: Boolean,
    val methods: List<Any>,
    val payExpiredTimeout: Int,
    val payPrice: Int,
    val payPrompt: String,
    val `private`: Private,
    val trailTimeout: Int
)
