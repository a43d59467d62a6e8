package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

/**
 * Replicate request: carries a [PeerRecordDto] for the receiving authority.
 */
@Serializable
data class PeerReplicateRequestDto(
    val record: PeerRecordDto,
)
