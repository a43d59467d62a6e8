/*
 * Serializable request body holding a single field, the receiptHash string.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
data class LocalCancelRequest(
    val receiptHash: String,
)
