/*
 * Serializable per-record sync result, where result is raw text and reason defaults to null.
 */
package com.selvarix.mealcompanion.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncResultDto(
    val receiptHash: String,
    val result: String,
    val reason: String? = null,
)
