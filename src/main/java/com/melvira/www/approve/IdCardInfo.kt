/*
 * Holds ID card fields and image URLs, each typed as Any, so callers must cast.
 */
package com.melvira.www.approve

data class IdCardInfo(
    val address: Any,
    val authority: Any,
    val backImageUrl: Any,
    val birth: Any,
    val endDate: Any,
    val frontImageUrl: Any,
    val name: Any,
    val nationality: Any,
    val number: Any,
    val sex: Any,
    val startDate: Any
)
