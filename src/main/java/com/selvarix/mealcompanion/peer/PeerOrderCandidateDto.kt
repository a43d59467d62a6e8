package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

/**
 * Order-candidate contract for the peer layer; [orderedMenuItemId] is optional.
 */
@Serializable
data class PeerOrderCandidateDto(
    val orderType: String,
    val orderedMenuItemId: Int? = null,
)
