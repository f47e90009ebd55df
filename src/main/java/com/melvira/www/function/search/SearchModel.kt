/*
 * Holds the hot-search entry shape: each entry carries one searchcontent string.
 */
package com.melvira.www.function.search

class SearchModel {
    data class SearchHotBean(val searchcontent: String)
}
