/*
 * Serializable wrapper that carries the server's list of per-record sync results.
 */
package com.selvarix.mealcompanion.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponseDto(
    val results: List<SyncResultDto>,
)
