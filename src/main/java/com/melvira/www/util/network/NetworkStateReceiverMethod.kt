/*
 * Pairs a receiver object with one reflected callback method and the network states that method
 * accepts.
 */
package com.melvira.www.util.network

import com.melvira.www.util.network.enums.NetworkState

import java.lang.reflect.Method

internal class NetworkStateReceiverMethod(
    var receiver: Any? = null,
    var method: Method? = null,
    var monitorFilter: Array<NetworkState>? = null
)
