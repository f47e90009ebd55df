/*
 * Reads Android connectivity to tell whether the active network can reach the internet and which
 * NetworkState applies to the active or a given network. From API 23 (M) it inspects
 * NetworkCapabilities; below that it falls back to the older NetworkInfo type and connected flag.
 * Each failure path, such as a missing manager, a null context or a thrown exception, ends as
 * false or NetworkState.NONE instead of propagating.
 */
package com.melvira.www.util.network.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

import com.melvira.www.util.network.enums.NetworkState

/**
 * 网络状态相关
 */
internal object NetworkStateUtils {

    /**
     * 判断当前网络是否具备联网能力
     */
    fun hasNetworkCapability(context: Context): Boolean {
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With no active network the let block is skipped and the method falls through to
                // return false.
                manager?.activeNetwork?.let {
                    return manager.getNetworkCapabilities(it)?.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    ) ?: false
                }
            } else {
                return manager?.activeNetworkInfo?.isConnected ?: false
            }
            return false
        } catch (e: Exception) {
            // Any exception is printed and swallowed, so the caller just sees false.
            e.printStackTrace()
        }
        return false
    }

    fun getNetworkState(context: Context?): NetworkState {
        try {
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager?.activeNetwork?.let {
                    return manager.getNetworkCapabilities(it)?.run {
                        when {
                            // WIFI is tested first, so a network reporting both Wi-Fi and cellular
                            // transports maps to WIFI; other transports such as Ethernet give
                            // NONE.
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI
                            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                NetworkState.CELLULAR
                            }

                            else -> NetworkState.NONE
                        }
                    } ?: NetworkState.NONE
                }
                return NetworkState.NONE
            } else {
                // Only TYPE_MOBILE and TYPE_WIFI are recognized; any other type, or no active
                // network, yields NONE.
                when (manager?.activeNetworkInfo?.type) {
                    ConnectivityManager.TYPE_MOBILE -> return NetworkState.CELLULAR
                    ConnectivityManager.TYPE_WIFI -> return NetworkState.WIFI
                }
                return NetworkState.NONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return NetworkState.NONE
    }

    /**
     * Classifies the supplied network rather than the active one on M and above; below M the
     * network argument is not consulted and the active network's type decides.
     */
    internal fun getNetworkState(context: Context?, network: Network?): NetworkState {
        try {
            val manager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return manager?.getNetworkCapabilities(network)?.run {
                    when {
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.CELLULAR
                        else -> NetworkState.NONE
                    }
                } ?: NetworkState.NONE
            } else {
                when (manager?.activeNetworkInfo?.type) {
                    ConnectivityManager.TYPE_MOBILE -> return NetworkState.CELLULAR
                    ConnectivityManager.TYPE_WIFI -> return NetworkState.WIFI
                }
                return NetworkState.NONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return NetworkState.NONE
    }
}
