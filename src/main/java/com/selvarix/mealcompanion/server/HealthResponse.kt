package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/** Health check response body. */
@Serializable
data class HealthResponse(
    val status: String,
    val service: String,
    val version: String,
    val preflight: String,
    val preflightDetail: String? = null,
)
