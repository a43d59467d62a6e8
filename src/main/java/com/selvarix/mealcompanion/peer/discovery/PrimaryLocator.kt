package com.selvarix.mealcompanion.peer.discovery

/** The mDNS service type the Primary advertises. */
const val SERVICE_TYPE = "_meal-companion._tcp"

/**
 * Locates candidate Primary endpoints for a query. Follower-only.
 */
interface PrimaryLocator {
    /** All Primaries matching [query]; empty if none found. */
    suspend fun locate(query: PrimaryQuery): List<PeerLocation>
}
