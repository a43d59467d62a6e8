package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/**
 * Serializes as a one-field JSON object keyed "error".
 */
@Serializable
private data class ShiftErrorResponse(val error: String)
