/*
 * Carries a page size that defaults to 4 when omitted.
 */
package com.melvira.www.main.home.model

data class Data(
    val pagesize: Int = 4
)
