package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
private data class AckResponse(val status: String)
