package com.selvarix.mealcompanion.peer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Polls the peer's heartbeat on a fixed interval and exposes the result as an
 * observable [PeerReachability].
 *
 * Polling runs only while the scope passed to [start] is active, and [stop]
 * cancels it.
 */
class HeartbeatMonitor(
    private val peerClient: PeerClient,
    private val intervalMillis: Long = DEFAULT_INTERVAL_MILLIS,
) {

    private val _reachability = MutableStateFlow(PeerReachability.UNKNOWN)
    val reachability: StateFlow<PeerReachability> = _reachability.asStateFlow()

    private var job: Job? = null

    /** Starts polling within [scope]. Idempotent: a second call while already running is a no-op. */
    fun start(scope: CoroutineScope) {
        // A finished or cancelled job allows a restart, so start after scope cancellation launches
        // a new loop.
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                // Probes before the first delay, so reachability leaves UNKNOWN right after start.
                probeOnce()
                // The interval runs after each probe ends, so the period is probe time plus this
                // delay.
                delay(intervalMillis)
            }
        }
    }

    /** Cancels polling. */
    fun stop() {
        job?.cancel()
        // Clearing the job lets a later start launch fresh polling.
        job = null
    }

    /** Performs a single heartbeat probe and updates [reachability] from the result. */
    suspend fun probeOnce() {
        // A failed heartbeat counts as unreachable, so errors never leave the state at UNKNOWN.
        val reachable = peerClient.heartbeat().getOrDefault(false)
        _reachability.value =
            if (reachable) PeerReachability.REACHABLE else PeerReachability.UNREACHABLE
    }

    companion object {
        const val DEFAULT_INTERVAL_MILLIS = 5_000L
    }
}
