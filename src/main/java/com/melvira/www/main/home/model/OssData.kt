/*
 * Immutable data class holding a bucket string and an avatar_object_name string.
 */
package com.melvira.www.main.home.model

data class OssData(
    val bucket: String,
    val avatar_object_name: String
)
