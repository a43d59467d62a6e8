/*
 * Supplies the station route's station lookup, role and version.
 */
package com.selvarix.mealcompanion.server

class StationRoutesConfig(
    val stationProvider: () -> StationContext?,
    val role: () -> String,
    val version: String = "0.1.0",
)
