/*
 * Keeps one shared instance that turns platform connectivity events into NetworkState values and
 * delivers each new state to the annotated methods of registered objects. On Android 7.0 and
 * later, init registers a default-network callback; before that it registers a connectivity
 * broadcast receiver. Both feed onStateChanged, and no event arrives before init runs. register
 * collects a target's methods through AnnotationUtils. onStateChanged posts to the main thread,
 * drops a state equal to the last one delivered, and calls each method whose filter holds the new
 * state.
 */
package com.melvira.www.util.network

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.melvira.www.util.network.enums.NetworkState
import com.melvira.www.util.network.util.AnnotationUtils
import com.melvira.www.util.network.util.NetworkStateUtils

/**
 * Calls the @NetworkMonitor methods of registered objects on the main thread whenever the network
 * state changes to one in their monitorFilter.
 */
class NetworkMonitorManager private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Flat list of the registered methods of all targets; each entry carries its own receiver,
     * which register uses for its duplicate check.
     */
    private val receiverMethods = arrayListOf<NetworkStateReceiverMethod>()
    /**
     * Null until the first event, so the first state is always delivered; read and written only
     * inside the main-thread post.
     */
    private var lastState: NetworkState? = null

    fun init(application: Application) {
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    // Asks for the state of the network the callback reports, since that network
                    // is the current default.
                    onStateChanged(NetworkStateUtils.getNetworkState(application, network))
                }

                override fun onLost(network: Network) {
                    // The lost network is not passed on, so the state is worked out from whatever
                    // connectivity the application reports now.
                    onStateChanged(NetworkStateUtils.getNetworkState(application))
                }
            })
        } else {
            application.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onStateChanged(NetworkStateUtils.getNetworkState(context))
                }
            }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    fun register(target: Any) {
        // Compares by identity, so registering the same object twice adds its methods once; an
        // equal but distinct object is added again.
        if (receiverMethods.any { it.receiver === target }) return
        receiverMethods.addAll(AnnotationUtils.findAnnotationMethod(target))
    }

    private fun onStateChanged(state: NetworkState) {
        mainHandler.post {
            if (state == lastState) return@post
            lastState = state
            // Iterates a copy, so a method that registers another object while being called does
            // not disturb the loop.
            for (receiverMethod in receiverMethods.toList()) {
                // A null filter, or a filter without this state, skips the method.
                if (receiverMethod.monitorFilter?.contains(state) != true) continue
                val method = receiverMethod.method ?: continue
                method.isAccessible = true
                // Called with the state as its one argument, so each annotated method must accept
                // exactly one parameter that can take a NetworkState.
                method.invoke(receiverMethod.receiver, state)
            }
        }
    }

    companion object {
        private val instance = NetworkMonitorManager()

        fun getInstance(): NetworkMonitorManager = instance
    }
}
