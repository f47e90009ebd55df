/*
 * Holds a base count plus minimum and maximum increase values.
 */
package com.melvira.www.function.liveVideo

data class Fake(
    val baseCount: Int,
    val increaseMax: Int,
    val increaseMin: Int
)
