/*
 * A serializable reply body that carries only a status string.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
internal data class AckResponse(val status: String)
