package com.melvira.www.function.liveVideo

/**
 * Holds a commentLibraryId of any type and two integer counts.
 */
data class Robot(
    val commentLibraryId: Any,
    val incrementCount: Int,
    val initialCount: Int
)
