package com.selvarix.mealcompanion.peer.discovery

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log

/**
 * Watches the default network the OS routes traffic through and notifies
 * the discovery subsystem when it changes (e.g. the device roams from
 * 192.168.1.x to 10.0.0.x). On every default-network change we invoke
 * [onNetworkChanged].
 *
 * This is intentionally a low-cost watcher: a single callback, no polling.
 * It does not own NSD objects; it merely signals them.
 *
 * If the ConnectivityManager service is missing, or if
 * `registerDefaultNetworkCallback` throws, the watcher degrades to a no-op
 * rather than crashing the host.
 */
class NetworkChangeWatcher(
    context: Context,
    private val onNetworkChanged: () -> Unit
) {
    private val connectivityManager: ConnectivityManager? =
        context.applicationContext.getSystemService(ConnectivityManager::class.java)
    private var callback: ConnectivityManager.NetworkCallback? = null
    /**
     * Volatile because the network callbacks read and write this outside the lock held by start
     * and stop.
     */
    @Volatile private var currentNetwork: Network? = null

    @Synchronized
    fun start() {
        // Repeated start calls keep a single registration.
        if (callback != null) return
        val cm = connectivityManager ?: run {
            Log.w(TAG, "ConnectivityManager unavailable; network-change re-resolve disabled")
            return
        }
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Repeated reports of the same network are ignored, so the handler runs only when
                // the default network differs. This includes the default reported right after
                // registration.
                if (network == currentNetwork) return
                currentNetwork = network
                Log.i(TAG, "Default network changed; requesting peer re-resolve")
                runCatching { onNetworkChanged() }
                    .onFailure { Log.w(TAG, "onNetworkChanged handler threw", it) }
            }

            override fun onLost(network: Network) {
                // Cleared so the same network, when it comes back, counts as a change again.
                if (network == currentNetwork) currentNetwork = null
            }
        }
        // Set before registering so that a failure can reset it and leave start retryable.
        callback = cb
        runCatching { cm.registerDefaultNetworkCallback(cb) }
            .onFailure {
                Log.w(TAG, "registerDefaultNetworkCallback threw; disabled", it)
                callback = null
            }
    }

    @Synchronized
    fun stop() {
        // A no-op when not started.
        val active = callback ?: return
        callback = null
        currentNetwork = null
        runCatching { connectivityManager?.unregisterNetworkCallback(active) }
            .onFailure { Log.w(TAG, "unregisterNetworkCallback threw", it) }
    }

    companion object {
        private const val TAG = "NetworkChangeWatcher"
    }
}
