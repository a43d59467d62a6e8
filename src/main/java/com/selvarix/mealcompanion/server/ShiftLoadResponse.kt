/*
 * Serializable response carrying one integer count in its loaded field.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
data class ShiftLoadResponse(val loaded: Int)
