package com.selvarix.mealcompanion.role

import com.selvarix.mealcompanion.authority.AuthorityCoordinator
import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.PeerAuthority
import com.selvarix.mealcompanion.peer.PeerClient

/**
 * Routes every feature call through [RoleManager] so each caller keeps a single
 * implementation regardless of device role.
 *
 * Follower: forward over [peerClient] to the primary; a missing client or a
 * failed call comes back as the `PrimaryUnreachable` case of [CollectDispatch]
 * (or [CancelDispatch] / [ConfirmDispatch]). Otherwise: delegate to
 * [localCoordinator] when present, falling back to [localAuthority], and on a
 * successful local [collect] fire [onLocalCollected]. The role is checked on
 * every call.
 */
class DistributionRouter(
    private val roleManager: RoleManager,
    private val localAuthority: PeerAuthority?,
    private val peerClient: PeerClient?,
    private val onLocalCollected: CollectListener = CollectListener { },
    private val localCoordinator: AuthorityCoordinator? = null,
) {
    suspend fun collect(request: CollectRequest): CollectDispatch =
        if (roleManager.isFollower) {
            // A follower without a client cannot reach the primary, so it reports unreachable
            // rather than failing.
            val client = peerClient ?: return CollectDispatch.PrimaryUnreachable
            // Any failure of the remote call, whatever its cause, collapses into
            // PrimaryUnreachable.
            client.collect(request).fold(
                onSuccess = { CollectDispatch.Completed(it) },
                onFailure = { CollectDispatch.PrimaryUnreachable },
            )
        } else {
            // The coordinator takes precedence; the authority is used only when no coordinator
            // exists, and throws if absent.
            val result = localCoordinator?.collect(request) ?: requireLocalAuthority().collect(request)
            // The listener fires only for a successful local collect, never for forwarded ones or
            // refusals.
            if (result is CollectResult.Collected) onLocalCollected.onCollected(result.record)
            CollectDispatch.Completed(result)
        }

    suspend fun cancel(receiptHash: String): CancelDispatch =
        if (roleManager.isFollower) {
            val client = peerClient ?: return CancelDispatch.PrimaryUnreachable
            client.cancel(receiptHash).fold(
                onSuccess = { CancelDispatch.Completed(it) },
                onFailure = { CancelDispatch.PrimaryUnreachable },
            )
        } else {
            // Same precedence as collect, but no listener is notified after a local cancel.
            CancelDispatch.Completed(localCoordinator?.cancel(receiptHash) ?: requireLocalAuthority().cancel(receiptHash))
        }

    /**
     * Mirrors [cancel]'s follower routing; locally it always goes straight to
     * the local authority, without the coordinator.
     */
    suspend fun confirm(receiptHash: String): ConfirmDispatch =
        if (roleManager.isFollower) {
            val client = peerClient ?: return ConfirmDispatch.PrimaryUnreachable
            client.confirm(receiptHash).fold(
                onSuccess = { ConfirmDispatch.Completed(it) },
                onFailure = { ConfirmDispatch.PrimaryUnreachable },
            )
        } else {
            // Throws when no local authority is configured, even if a coordinator exists.
            ConfirmDispatch.Completed(requireLocalAuthority().confirm(receiptHash))
        }

    /**
     * Lifetime distributed set. A follower fetches the primary's collected set;
     * an unreachable primary or a missing authority yields an empty list.
     */
    suspend fun collectedSet(): List<DistributionRecord> =
        if (roleManager.isFollower) {
            // Network failure and a missing client both yield an empty list, indistinguishable
            // from no records.
            peerClient?.collectedSet()?.getOrNull() ?: emptyList()
        } else {
            localAuthority?.distributedSet() ?: emptyList()
        }

    /**
     * Active collected set. Same routing shape as [collectedSet], reading the
     * local authority's active set instead.
     */
    suspend fun activeCollectedSet(): List<DistributionRecord> =
        if (roleManager.isFollower) {
            // Followers read the same collected set as collectedSet, not a separate active set.
            peerClient?.collectedSet()?.getOrNull() ?: emptyList()
        } else {
            localAuthority?.activeSet() ?: emptyList()
        }

    // Only reached on the non-follower path; the message includes the current role for diagnosis.
    private fun requireLocalAuthority(): PeerAuthority =
        localAuthority ?: error("Local authority required for role ${roleManager.role}")
}
