/*
 * Serializable body that wraps the distributed record DTOs in a single items list.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
data class CollectedSetResponse(
    val items: List<DistributedRecordDto>,
)
