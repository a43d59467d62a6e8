/*
 * Wire shape of a peer's confirm reply: a status string, plus a record when the status carries
 * one.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

@Serializable
data class PeerConfirmResponseDto(val status: String, val record: PeerRecordDto?)
