package com.selvarix.mealcompanion.peer.discovery

/** A follower-given shift identity to match discovered Primaries against. */
data class PrimaryQuery(
    val counterId: Int,
    val companyId: Int,
    val timeoutMillis: Long = 4_000,
)
