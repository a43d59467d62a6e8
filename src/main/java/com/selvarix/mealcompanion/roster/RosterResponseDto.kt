package com.selvarix.mealcompanion.roster

import kotlinx.serialization.Serializable

/** Top-level roster response envelope. */
@Serializable
data class RosterResponseDto(
    val items: List<RosterItemDto> = emptyList(),
)
