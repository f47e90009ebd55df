/*
 * Wraps a mutable ArrayList of FunctionsBean items with a code, message and success flag;
 * Serializable.
 */
package com.melvira.www.function.more

import com.melvira.www.main.home.model.FunctionsBean

import java.io.Serializable

data class AppInfoHotData(val code: String,
                          val `data`: ArrayList<FunctionsBean>,
                          val message: String,
                          val success: Boolean)
    :Serializable
