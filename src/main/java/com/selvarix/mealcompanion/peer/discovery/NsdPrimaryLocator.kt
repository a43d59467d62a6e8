package com.selvarix.mealcompanion.peer.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.util.Log
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * [PrimaryLocator] backed by Android **NSD (mDNS / Bonjour)**.
 *
 * Discovers `_meal-companion._tcp` across the LAN, resolves each
 * candidate's address + port, and filters to entries whose TXT scope
 * (counterId, companyId) matches the [PrimaryQuery]. The distinct
 * host:port pairs are returned sorted by deviceId.
 *
 *  - **MulticastLock.** A [WifiManager.MulticastLock] is held for the
 *    duration of `locate` so multicast discovery packets are received.
 *  - **Resolve serialization.** [NsdManager.resolveService] calls are
 *    funneled through a single [Mutex], one resolve at a time.
 *
 * The discovery flow runs in a coroutine bounded by
 * `query.timeoutMillis`. If no candidate resolves in time, locate
 * returns an empty list.
 */
class NsdPrimaryLocator(context: Context) : PrimaryLocator {

    private val appContext: Context = context.applicationContext
    private val nsdManager: NsdManager? = appContext.getSystemService(NsdManager::class.java)

    /** Serializes [NsdManager.resolveService] calls. */
    private val resolveMutex = Mutex()

    override suspend fun locate(query: PrimaryQuery): List<PeerLocation> {
        // Without NsdManager, locate returns an empty list and never takes the multicast lock.
        val nsd = nsdManager ?: run {
            Log.w(TAG, "NsdManager unavailable; discovery skipped")
            return emptyList()
        }
        val results = Collections.synchronizedList(mutableListOf<PeerLocation>())
        val multicastLock = acquireMulticastLock()
        try {
            // A timeout yields null and is not an error: whatever resolved before it fired is
            // still returned.
            withTimeoutOrNull(query.timeoutMillis) {
                discover(nsd, query, results)
            }
        } catch (cancellation: CancellationException) {
            // Propagate — caller cancelled us; do NOT swallow.
            releaseMulticastLock(multicastLock)
            throw cancellation
        } catch (failure: Throwable) {
            Log.w(TAG, "Discovery failed; falling back", failure)
        }
        releaseMulticastLock(multicastLock)
        // Copy under the list's own lock: listeners may still be appending from launched resolves
        // while the snapshot is taken. Duplicates by host:port are dropped keeping the first seen,
        // and entries without a deviceId sort last.
        return synchronized(results) { results.toList() }
            .distinctBy { it.host to it.port }
            .sortedWith(compareBy(nullsLast<String>()) { it.deviceId })
    }

    /**
     * Runs [NsdManager.discoverServices] until this coroutine is
     * cancelled (i.e. until the locate timeout fires). Each resolved
     * service whose TXT scopes match [query] is appended to [out].
     */
    private suspend fun discover(
        nsd: NsdManager,
        query: PrimaryQuery,
        out: MutableList<PeerLocation>,
    ): Unit = coroutineScope {
        val listener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) = Unit

            override fun onServiceFound(service: NsdServiceInfo) {
                // Reported types may carry a trailing dot or extra labels, hence the substring
                // match rather than equality.
                if (service.serviceType?.contains(BASE_TYPE) != true) return
                // Each resolve runs as a child of this coroutineScope, so the timeout cancels
                // pending resolves along with discovery.
                launch { resolveInto(nsd, service, query, out) }
            }

            override fun onServiceLost(service: NsdServiceInfo) = Unit

            override fun onDiscoveryStopped(serviceType: String) = Unit

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                Log.w(TAG, "Start discovery failed (code=$errorCode)")
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                Log.w(TAG, "Stop discovery failed (code=$errorCode)")
            }
        }
        try {
            nsd.discoverServices(BASE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
            // Rather than returning immediately we let the bounded
            // coroutine timeout drive the exit. Cancellation triggers the
            // finally below to stop the discovery.
            awaitCancellation()
        } finally {
            // Stopping can throw when discovery never started (start failed) or was already
            // stopped; that must not mask the cancellation unwinding through here.
            runCatching { nsd.stopServiceDiscovery(listener) }
        }
    }

    private suspend fun resolveInto(
        nsd: NsdManager,
        service: NsdServiceInfo,
        query: PrimaryQuery,
        out: MutableList<PeerLocation>,
    ) {
        // A null from resolve (failure, or resolveService throwing) drops this candidate silently;
        // other candidates keep resolving.
        val resolved = resolve(nsd, service) ?: return
        val attrs = resolved.attributes
        val counterId = readInt(attrs, DiscoveryTxt.COUNTER_ID)
        val companyId = readInt(attrs, DiscoveryTxt.COMPANY_ID)
        // A missing or non-numeric TXT value reads as null, so the entry only matches when the
        // query field is also null.
        if (counterId != query.counterId || companyId != query.companyId) return
        val host = resolved.host?.hostAddress ?: return
        out.add(
            PeerLocation(
                host = host,
                port = resolved.port,
                counterId = counterId,
                companyId = companyId,
                deviceId = readString(attrs, DiscoveryTxt.DEVICE_ID),
            ),
        )
    }

    /**
     * One-shot resolve of [service]. Funnels through [resolveMutex] so
     * there is never more than a single in-flight call.
     */
    private suspend fun resolve(
        nsd: NsdManager,
        service: NsdServiceInfo,
    ): NsdServiceInfo? = resolveMutex.withLock {
        // Both listener callbacks and the catch check isActive, so a late callback after
        // cancellation or a second report never resumes twice.
        suspendCancellableCoroutine { cont ->
            val listener = object : NsdManager.ResolveListener {
                override fun onResolveFailed(service: NsdServiceInfo, errorCode: Int) {
                    if (cont.isActive) cont.resume(null)
                }

                override fun onServiceResolved(resolved: NsdServiceInfo) {
                    if (cont.isActive) cont.resume(resolved)
                }
            }
            try {
                @Suppress("DEPRECATION")
                nsd.resolveService(service, listener)
            } catch (_: Throwable) {
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    // --- Multicast lock ---

    private fun acquireMulticastLock(): WifiManager.MulticastLock? {
        // Without Wi-Fi service discovery still proceeds, just without the lock.
        val wifi = appContext.getSystemService(WifiManager::class.java) ?: return null
        return runCatching {
            wifi.createMulticastLock(MULTICAST_LOCK_TAG).apply {
                // Not reference counted, so the single release in locate fully drops the lock even
                // if acquire ran more than once.
                setReferenceCounted(false)
                acquire()
            }
        }.getOrElse {
            Log.w(TAG, "MulticastLock acquire failed; discovery may be unreliable", it)
            null
        }
    }

    private fun releaseMulticastLock(lock: WifiManager.MulticastLock?) {
        if (lock == null) return
        // The isHeld check avoids releasing a lock that was never actually acquired.
        runCatching { if (lock.isHeld) lock.release() }
            .onFailure { Log.w(TAG, "MulticastLock release failed", it) }
    }

    private fun readString(map: Map<String, ByteArray>, key: String): String? =
        map[key]?.toString(Charsets.UTF_8)

    private fun readInt(map: Map<String, ByteArray>, key: String): Int? =
        readString(map, key)?.toIntOrNull()

    private companion object {
        const val TAG = "NsdPrimaryLocator"

        // Base NSD service type WITHOUT a trailing dot; reported service
        // types are substring-matched against it in [discover].
        const val BASE_TYPE = "_meal-companion._tcp"
        const val MULTICAST_LOCK_TAG = "meal-companion-nsd"
    }
}
