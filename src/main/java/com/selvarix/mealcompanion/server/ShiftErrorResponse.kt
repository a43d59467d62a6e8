/*
 * Serializable single-field body that encodes its error string under the JSON key "error".
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
internal data class ShiftErrorResponse(val error: String)
