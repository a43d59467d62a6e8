/*
 * Serializable form of a peer cancel request, carrying only the receipt hash to cancel.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

@Serializable
data class PeerCancelRequestDto(
    val receiptHash: String
)
