/*
 * Serializable reply carrying a status string and a peer record that may be null.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

@Serializable
data class PeerCollectResponseDto(
    val status: String,
    val record: PeerRecordDto?,
)
