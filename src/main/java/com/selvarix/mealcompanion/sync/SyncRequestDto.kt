package com.selvarix.mealcompanion.sync

import kotlinx.serialization.Serializable

/**
 * Payload carrying a batch of distribution events to sync.
 */
@Serializable
data class SyncRequestDto(
    val events: List<SyncEventDto>
)
