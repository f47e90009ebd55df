/*
 * Holds a line's begin, end and station as plain strings.
 */
package com.melvira.www.main.home.model

data class Line(
    val begin: String,
    val end: String,
    val station: String
)
