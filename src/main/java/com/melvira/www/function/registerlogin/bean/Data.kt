/*
 * Holds the non-null key carried in RegisterSmsBean's data.
 */
package com.melvira.www.function.registerlogin.bean

data class Data(
    val key: String
)
