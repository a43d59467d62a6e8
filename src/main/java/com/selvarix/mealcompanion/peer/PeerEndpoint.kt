package com.selvarix.mealcompanion.peer

/**
 * The reachable endpoint of a fellow authority: where to talk to it (host/port)
 * and the token to present to it.
 */
data class PeerEndpoint(
    val host: String,
    val port: Int,
    val token: String,
) {
    val baseUrl: String get() = "https://$host:$port"
}
