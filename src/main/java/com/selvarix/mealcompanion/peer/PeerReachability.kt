package com.selvarix.mealcompanion.peer

/**
 * The reachability of a peer authority as seen by this node.
 */
enum class PeerReachability {
    /** Not known yet. */
    UNKNOWN,

    /** The peer is reachable. */
    REACHABLE,

    /** The peer is not reachable. */
    UNREACHABLE,
}
