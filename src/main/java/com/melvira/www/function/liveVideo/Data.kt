/*
 * Wraps one page of Item entries together with its Pager details.
 */
package com.melvira.www.function.liveVideo

data class Data(
    val items: List<Item>,
    val pager: Pager
)
