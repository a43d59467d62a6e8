package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/**
 * Error response body for the station routes. The body is a single
 * `error` string key.
 */
@Serializable
internal data class StationErrorResponse(val error: String)
