/*
 * Registers this device as a DNS-SD service through NsdManager, putting its counter, company,
 * device id and role into TXT attributes under the DiscoveryTxt keys. start and stop synchronize
 * on the instance and share one listener field. A non-null listener means a registration is
 * pending or active, so a repeated start does nothing until stop or a failure clears it. stop
 * unregisters with the same listener object that was registered. If NsdManager is missing or
 * registerService throws, advertising is skipped and logged.
 */
package com.selvarix.mealcompanion.peer.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log

/**
 * Wraps [NsdManager.registerService] so the primary advertises itself on the
 * LAN with a well-known TXT record.
 *
 * Service name format: `meal-{counterId}-{deviceId}`.
 */
class NsdPrimaryAdvertiser(context: Context) {
    private val nsdManager: NsdManager? =
        context.applicationContext.getSystemService(NsdManager::class.java)
    private var listener: NsdManager.RegistrationListener? = null

    @Synchronized
    fun start(counterId: Int, companyId: Int, deviceId: String, role: String, port: Int) {
        if (listener != null) return
        val manager = nsdManager ?: run {
            Log.w(TAG, "NsdManager unavailable; peer discovery advertise skipped")
            return
        }

        val info = NsdServiceInfo().apply {
            serviceType = SERVICE_TYPE
            serviceName = "meal-$counterId-$deviceId"
            setPort(port)
            setAttribute(DiscoveryTxt.COUNTER_ID, counterId.toString())
            setAttribute(DiscoveryTxt.COMPANY_ID, companyId.toString())
            setAttribute(DiscoveryTxt.DEVICE_ID, deviceId)
            setAttribute(DiscoveryTxt.ROLE, role)
        }

        val l = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
                Log.i(TAG, "Advertising ${serviceInfo.serviceName} on :$port")
            }

            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Log.w(TAG, "Advertise registration failed (code=$errorCode)")
                // The identity check stops a late failure from an earlier registration from
                // clearing a newer one's listener; locking on the outer instance matches start and
                // stop, because this here is the listener.
                synchronized(this@NsdPrimaryAdvertiser) { if (listener === this) listener = null }
            }

            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
                Log.i(TAG, "Advertise stopped ${serviceInfo.serviceName}")
            }

            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                Log.w(TAG, "Advertise unregistration failed (code=$errorCode)")
            }
        }
        // The listener is set before registering so a failure callback can match it, and it is
        // reset if registerService throws so start can be retried.
        listener = l
        runCatching {
            manager.registerService(info, NsdManager.PROTOCOL_DNS_SD, l)
        }.onFailure {
            Log.w(TAG, "registerService threw; advertise disabled", it)
            listener = null
        }
    }

    @Synchronized
    fun stop() {
        val l = listener ?: return
        // The listener is cleared first, so even a throwing unregisterService leaves the
        // advertiser ready for a new start.
        listener = null
        runCatching { nsdManager?.unregisterService(l) }
            .onFailure { Log.w(TAG, "unregisterService threw", it) }
    }

    companion object {
        private const val TAG = "NsdPrimaryAdvertiser"
    }
}
