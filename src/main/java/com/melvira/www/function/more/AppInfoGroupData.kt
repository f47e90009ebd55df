/*
 * Wraps a list of Data groups with a code, message and success flag; Serializable.
 */
package com.melvira.www.function.more

import java.io.Serializable

data class AppInfoGroupData(val code: String,
                            val `data`: List<Data>,
                            val message: String,
                            val success: Boolean)
    :Serializable
