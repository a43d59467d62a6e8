package com.selvarix.mealcompanion.peer.discovery

/** A discovered Primary (host + port + the shift fields it advertised). */
data class PeerLocation(
    val host: String,
    val port: Int,
    val counterId: Int?,
    val companyId: Int?,
    val deviceId: String?,
)
