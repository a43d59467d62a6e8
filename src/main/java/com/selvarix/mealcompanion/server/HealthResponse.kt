package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/** 健康检查响应体. */
@Serializable
data class HealthResponse(
    val status: String,
    val service: String,
    val version: String,
    val preflight: String,
    val preflightDetail: String? = null,
)
