/*
 * Contract for response objects that expose a numeric status code and an optional message.
 */
package com.melvira.www.network

interface ResStatus {
    fun getCode(): Int
    fun getMes(): String?
}
