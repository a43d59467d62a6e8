/*
 * Serializable reply body that carries only a single status string.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatResponse(val status: String)
