package com.selvarix.mealcompanion.role

import com.selvarix.mealcompanion.common.CompanionRole
import com.selvarix.mealcompanion.config.CompanionConfig
import com.selvarix.mealcompanion.peer.PeerEndpoint

/**
 * Pure role/peer-endpoint model. Reads the current [CompanionConfig] and exposes the endpoint a
 * Follower reaches its Primary at - derived mechanically from the config (primary IP + port +
 * issued LAN token); it never pairs, discovers, approves, or moves data.
 *
 * [configProvider] is read on every query so a role change is picked up without a restart.
 */
class RoleManager(
    private val configProvider: () -> CompanionConfig,
) {

    /** Convenience for static configs; reads the same snapshot each call. */
    constructor(snapshot: CompanionConfig) : this(configProvider = { snapshot })

    /** The current declared role. */
    val role: CompanionRole get() = configProvider().role

    /**
     * True when this device is the local authority: Solo and Primary both are; a Follower
     * never is.
     */
    val isLocalAuthority: Boolean
        get() = role == CompanionRole.SOLO || role == CompanionRole.PRIMARY

    /** True when this device is the Primary. */
    val isPrimary: Boolean get() = role == CompanionRole.PRIMARY

    /** True when this device runs Solo. */
    val isSolo: Boolean get() = role == CompanionRole.SOLO

    /** True when this device is a Follower. */
    val isFollower: Boolean get() = role == CompanionRole.FOLLOWER

    /**
     * The Primary endpoint, or `null` when no usable Primary is configured. A usable endpoint
     * requires BOTH a non-blank primary IP AND a non-empty issued LAN token.
     */
    fun primaryEndpoint(): PeerEndpoint? {
        // A single snapshot is read so that the IP, token and port all come from one config, even
        // if the role changes during the call.
        val cfg = configProvider()
        val ip = cfg.primaryIp
        // An IP made only of whitespace counts as missing, just like null or empty.
        if (ip.isNullOrBlank()) return null
        val token = cfg.lanToken
        // A token made only of whitespace is kept, because only null or empty is rejected here,
        // unlike the IP check.
        if (token.isNullOrEmpty()) return null
        // The port is taken from the config as is, with no check, so only the IP and token decide
        // whether null is returned.
        return PeerEndpoint(host = ip, port = cfg.lanPort, token = token)
    }
}
