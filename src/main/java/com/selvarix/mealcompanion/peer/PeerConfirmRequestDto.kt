/*
 * Serializable request body holding a single receipt hash string.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

@Serializable
data class PeerConfirmRequestDto(val receiptHash: String)
