/*
 * Serializable peer cancel reply, holding a status string and a record that may be null.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

@Serializable
data class PeerCancelResponseDto(
    val status: String,
    val record: PeerRecordDto?
)
