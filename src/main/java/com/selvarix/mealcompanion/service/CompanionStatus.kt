package com.selvarix.mealcompanion.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Process-wide observable view of this MealCompanion node's state.
 *
 * Summarises the node as one health value (OK, WARN, ERROR) plus one factual
 * status line.
 *
 * Kept free of Android types.
 */
object CompanionStatus {

    enum class Health { OK, WARN, ERROR }

    enum class Node { STARTING, NOT_PROVISIONED, ONLINE, FAILED }

    enum class Connectivity { UNKNOWN, ONLINE, OFFLINE }

    /** Backend sync state. */
    enum class Sync { IDLE, OK, PENDING, ERROR }

    /** Role-named LAN link state of this node towards a primary node. */
    enum class PrimaryLink { NA, SEARCHING, LINKED, UNREACHABLE }

    data class Snapshot(
        val node: Node = Node.STARTING,
        val nodeDetail: String? = null,
        val connectivity: Connectivity = Connectivity.UNKNOWN,
        val sync: Sync = Sync.IDLE,
        val pending: Int = 0,
        // LAN peer state, role-named only.
        val primaryLink: PrimaryLink = PrimaryLink.NA,
        /** Host of the primary, once known. */
        val primaryHost: String? = null,
        /** Hosts of the peers currently linked as followers. */
        val followers: List<String> = emptyList(),
        /** Count of sync conflicts recorded in this process. */
        val syncConflicts: Int = 0,
        /** Latest terminal sync status code, or `null` when none is set. */
        val syncTerminalStatus: Int? = null,
        val preflight: PreflightVerdict = PreflightVerdict.UNKNOWN,
        val preflightDetail: String? = null,
    ) {
        fun line(): String = when (node) {
            Node.STARTING -> nodeDetail ?: "Starting local meal node…"
            Node.NOT_PROVISIONED -> nodeDetail ?: "Not provisioned"
            // FAILED always prefixes its own label, so nodeDetail here should be the bare cause,
            // not a full sentence.
            Node.FAILED -> "Node error: ${nodeDetail ?: "unknown"}"
            Node.ONLINE -> buildString {
                append(nodeDetail ?: "Online")
                append(" · ")
                append(backendSegment())
                peerSegment()?.let {
                    append(" · ")
                    append(it)
                }
                // Only a WARN preflight adds a segment; UNKNOWN and other verdicts leave the line
                // unchanged.
                if (preflight == PreflightVerdict.WARN) {
                    append(" · ⚠ ")
                    append(preflightDetail ?: "Roster loading will fail")
                }
            }
        }

        /**
         * Role-named peer segment; null when there is no primary link state and no
         * followers to report.
         */
        private fun peerSegment(): String? = when {
            // Link state takes priority over followers: while any primary link state other than NA
            // is set, followers are never shown.
            primaryLink == PrimaryLink.LINKED -> "Linked → ${primaryHost ?: "primary"}"
            primaryLink == PrimaryLink.SEARCHING -> "Searching for primary…"
            primaryLink == PrimaryLink.UNREACHABLE -> "Primary unreachable"
            // No primary link: report the followers linked to this node.
            followers.isNotEmpty() -> "${followers.size} follower${if (followers.size > 1) "s" else ""} linked"
            else -> null
        }

        private fun backendSegment(): String = when (connectivity) {
            Connectivity.OFFLINE -> "Offline — no network"
            // With unknown connectivity a positive count is still worth showing; pending 3 gives
            // "3 unsynced".
            Connectivity.UNKNOWN ->
                if (pending > 0) "$pending unsynced" else "Backend status unknown"
            Connectivity.ONLINE -> when (sync) {
                Sync.OK -> "Synced"
                // Under ONLINE and PENDING the count is printed even when it is zero, e.g. "0
                // unsynced".
                Sync.PENDING -> "$pending unsynced"
                Sync.ERROR -> "Sync error — check config"
                Sync.IDLE ->
                    if (pending > 0) "$pending unsynced" else "Backend reachable"
            }
        }

        /** Health is the worst of node-lifecycle and sync state. */
        val health: Health
            get() = when {
                // Sync ERROR wins over every other field, so a running node with a bad sync config
                // reports ERROR even while the line reads as online.
                node == Node.FAILED || sync == Sync.ERROR -> Health.ERROR
                // Only an ONLINE node with no unsynced items and not OFFLINE can reach OK; UNKNOWN
                // connectivity still qualifies, so an unconfirmed backend does not by itself lower
                // health.
                node == Node.ONLINE &&
                    connectivity != Connectivity.OFFLINE &&
                    pending <= 0 -> when {
                        // A preflight warning is checked before the primary-link tier.
                        preflight == PreflightVerdict.WARN -> Health.WARN
                        // NA counts as healthy here, so a node without a primary link (for example
                        // one that only has followers) still reports OK.
                        primaryLink == PrimaryLink.UNREACHABLE ||
                            primaryLink == PrimaryLink.SEARCHING -> Health.WARN
                        else -> Health.OK
                    }
                else -> Health.WARN // starting/not-provisioned/offline/pending = attention, not alarm
            }
    }

    /**
     * Every setter goes through update, which retries its copy on concurrent writes, so calls from
     * different threads do not drop each other's fields.
     */
    private val _state = MutableStateFlow(Snapshot())
    val state: StateFlow<Snapshot> = _state.asStateFlow()

    /**
     * Passing no detail clears any earlier nodeDetail, because the default null is written too.
     */
    fun setNode(node: Node, detail: String? = null) =
        _state.update { it.copy(node = node, nodeDetail = detail) }

    fun setConnectivity(connectivity: Connectivity) =
        _state.update { it.copy(connectivity = connectivity) }

    // Only the preflight fields change; `nodeDetail` is left untouched.
    fun setPreflight(verdict: PreflightVerdict, detail: String? = null) =
        _state.update { it.copy(preflight = verdict, preflightDetail = detail) }

    /**
     * Sync state and pending count are written together so the line and health never mix one
     * call's state with another's count.
     */
    fun setSync(sync: Sync, pending: Int) =
        _state.update { it.copy(sync = sync, pending = pending) }

    // Increments the in-memory sync conflict count by one.
    fun recordSyncConflict() =
        _state.update { it.copy(syncConflicts = it.syncConflicts + 1) }

    // Single slot: each call overwrites the previous status; `null` clears it.
    fun setSyncTerminalStatus(statusCode: Int?) =
        _state.update { it.copy(syncTerminalStatus = statusCode) }

    fun setPrimaryLink(link: PrimaryLink) =
        _state.update { it.copy(primaryLink = link) }

    fun setPrimaryHost(host: String?) =
        _state.update { it.copy(primaryHost = host) }

    fun setFollowers(hosts: List<String>) =
        _state.update { it.copy(followers = hosts) }

    /** Clears only the LAN-peer state. */
    fun resetPeer() =
        _state.update {
            // Node, sync and preflight fields are kept; only the three peer fields return to their
            // defaults.
            it.copy(primaryLink = PrimaryLink.NA, primaryHost = null, followers = emptyList())
        }
}
