package com.selvarix.mealcompanion.peer.discovery

import com.selvarix.mealcompanion.common.CompanionRole
import com.selvarix.mealcompanion.config.CompanionConfig
import com.selvarix.mealcompanion.peer.PeerEndpoint

/**
 * Resolves the follower's candidate Primary endpoints: automatic discovery keyed on
 * `(counterId, companyId)` first, then [CompanionConfig.primaryIp] as the static fallback,
 * de-duplicated by host and port.
 *
 * Follower-only; a Primary (or a follower without a LAN token) gets an empty list.
 */
class PrimaryEndpointResolver(private val locator: PrimaryLocator) {

    suspend fun candidates(
        config: CompanionConfig,
        companyId: Int,
        counterId: Int,
    ): List<PeerEndpoint> {
        if (config.role != CompanionRole.FOLLOWER) return emptyList()
        // A missing or empty LAN token yields no candidates at all, since every endpoint must
        // carry the token.
        val token = config.lanToken?.takeIf { it.isNotEmpty() } ?: return emptyList()

        // 1) Automatic discovery first (keyed on counter + company).
        val discovered = if (counterId > 0) {
            locator.locate(PrimaryQuery(counterId = counterId, companyId = companyId))
                .map { PeerEndpoint(host = it.host, port = it.port, token = token) }
        } else {
            emptyList()
        }

        // 2) Manual/static fallback.
        val static = config.primaryIp?.takeIf { it.isNotBlank() }
            ?.let { PeerEndpoint(host = it, port = config.lanPort, token = token) }

        // distinctBy keeps the first occurrence, so a discovered endpoint wins over the static one
        // with the same host and port, and discovery order is preserved.
        return (discovered + listOfNotNull(static)).distinctBy { it.host to it.port }
    }
}
