package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.peer.PeerNode
import com.selvarix.mealcompanion.roster.RosterQueryService

/**
 * The companion's wired runtime: the roster read service, the route configurations
 * and the optional peer node handed to the server.
 */
class CompanionRuntime(
    val rosterService: RosterQueryService,
    val collectConfig: CollectRoutesConfig,
    val collectedSetConfig: CollectedSetRoutesConfig,
    val stationConfig: StationRoutesConfig,
    val shiftConfig: ShiftRoutesConfig,
    val peerNode: PeerNode?,
)
