package com.melvira.www.function.regionsource

/**
 * Region name and district id, with a mutable selector flag defaulting to false.
 */
data class Region(
        val name: String,
        var selector: Boolean = false,
        val districtid: String
)
