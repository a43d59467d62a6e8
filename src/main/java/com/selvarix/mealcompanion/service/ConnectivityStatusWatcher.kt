package com.selvarix.mealcompanion.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log

/**
 * Android-specific offline detector feeding [CompanionStatus.Connectivity].
 *
 * A [ConnectivityManager.NetworkCallback] on the default network flips
 * CompanionStatus on link loss / recovery without polling.
 */
class ConnectivityStatusWatcher(context: Context) {

    // Application context — never the caller's Context itself.
    private val connectivityManager: ConnectivityManager? =
        context.applicationContext.getSystemService(ConnectivityManager::class.java)
    /**
     * Non-null exactly while a callback is registered; start() and stop() both use it to decide
     * whether to act.
     */
    private var callback: ConnectivityManager.NetworkCallback? = null

    /**
     * Registers the callback and seeds [CompanionStatus.Connectivity] from the
     * current state. Calling start() while already started does nothing;
     * start() after a stop() registers a fresh callback.
     */
    @Synchronized
    fun start() {
        if (callback != null) return                 // already started
        // Without a ConnectivityManager the status is left untouched and the
        // offline indicator stays disabled.
        val cm = connectivityManager
        if (cm == null) {
            Log.w(TAG, "ConnectivityManager unavailable; offline indicator disabled")
            return
        }
        // Seeded before registering because the callback only reports changes; without this the
        // status would keep its previous value until the first transition.
        CompanionStatus.setConnectivity(currentConnectivity(cm))

        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                CompanionStatus.setConnectivity(CompanionStatus.Connectivity.ONLINE)
            }
            // onLost on the default network marks OFFLINE even if another network may take over; a
            // following onAvailable restores ONLINE.
            override fun onLost(network: Network) {
                CompanionStatus.setConnectivity(CompanionStatus.Connectivity.OFFLINE)
            }
        }
        // Stored before registering so that a throwing registration can clear it again, leaving
        // start() free to retry later.
        callback = cb
        // If registration throws, the watcher runs without an offline
        // indicator instead of propagating the failure.
        runCatching {
            cm.registerDefaultNetworkCallback(cb)
        }.onFailure { t ->
            Log.w(TAG, "registerDefaultNetworkCallback threw; offline indicator disabled", t)
            callback = null
        }
    }

    @Synchronized
    fun stop() {
        val active = callback ?: return
        // Cleared before unregistering so a throwing unregister still leaves the watcher stopped
        // and startable again.
        callback = null
        runCatching { connectivityManager?.unregisterNetworkCallback(active) }
            .onFailure { t -> Log.w(TAG, "unregisterNetworkCallback threw", t) }
    }

    private fun currentConnectivity(cm: ConnectivityManager): CompanionStatus.Connectivity {
        val active = cm.activeNetwork ?: return CompanionStatus.Connectivity.OFFLINE
        val caps = cm.getNetworkCapabilities(active) ?: return CompanionStatus.Connectivity.OFFLINE
        // A default network without the INTERNET capability counts as OFFLINE, matching what a
        // missing network or missing capabilities report.
        val hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        return if (hasInternet) CompanionStatus.Connectivity.ONLINE else CompanionStatus.Connectivity.OFFLINE
    }

    private companion object {
        const val TAG = "ConnectivityStatus"
    }
}
