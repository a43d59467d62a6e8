package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/** Common error response body. */
@Serializable
internal data class ErrorBody(val error: String)
