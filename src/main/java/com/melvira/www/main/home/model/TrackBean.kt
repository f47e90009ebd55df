/*
 * Wraps a single Long trackid; the data class gives value equality on it.
 */
package com.melvira.www.main.home.model

data class TrackBean(
    val trackid: Long
)
