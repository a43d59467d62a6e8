package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/** Error response body holding a single [error] string. */
@Serializable
internal data class ErrorResponse(val error: String)
