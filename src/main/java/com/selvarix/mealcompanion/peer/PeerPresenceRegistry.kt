package com.selvarix.mealcompanion.peer

import java.util.concurrent.ConcurrentHashMap

/**
 * Presence registry: the last-seen timestamp of each host.
 *
 * Thread-safe ([ConcurrentHashMap]). TTL and clock are parameters, never read internally —
 * the caller passes the clock.
 */
object PeerPresenceRegistry {

    /** Default active-set TTL. */
    const val DEFAULT_TTL_MILLIS = 45_000L

    private val lastSeen = ConcurrentHashMap<String, Long>()

    /**
     * Record (or overwrite) presence for [host] observed at [nowMillis].
     */
    fun record(host: String, nowMillis: Long) {
        lastSeen[host] = nowMillis
    }

    /**
     * The hosts active within [ttlMillis] of [nowMillis]: those with
     * `now - lastSeen <= ttlMillis` (inclusive boundary — a host exactly [ttlMillis] old is
     * still active). Prunes stale entries as a side effect and returns a sorted active set.
     */
    fun active(nowMillis: Long, ttlMillis: Long): List<String> {
        val cutoff = nowMillis - ttlMillis
        // Strict < keeps a host exactly ttlMillis old: now 100000, ttl 45000 gives cutoff 55000;
        // seen at 55000 stays, 54999 is pruned.
        lastSeen.entries.removeIf { it.value < cutoff }
        // Sorted so callers get a stable order independent of map iteration.
        return lastSeen.keys.sorted()
    }

    /** Drop all presence state. */
    fun clear() {
        lastSeen.clear()
    }
}
