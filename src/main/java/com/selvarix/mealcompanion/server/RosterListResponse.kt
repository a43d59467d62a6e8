package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/** Response body for `GET /roster`. */
@Serializable
data class RosterListResponse(val items: List<RosterEmployeeDto>)
