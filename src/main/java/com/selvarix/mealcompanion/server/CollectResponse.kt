/*
 * Serializable collect result: a required code, with receiptHash and message left null unless set.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
data class CollectResponse(
    val code: String,
    val receiptHash: String? = null,
    val message: String? = null,
)
