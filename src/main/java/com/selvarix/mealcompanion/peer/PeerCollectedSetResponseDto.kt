/*
 * Serializable reply wrapping a list of peer records under one field.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

@Serializable
data class PeerCollectedSetResponseDto(val records: List<PeerRecordDto>)
