package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.peer.PeerCancelRequestDto
import com.selvarix.mealcompanion.peer.PeerCollectRequestDto
import com.selvarix.mealcompanion.peer.PeerCollectedSetResponseDto
import com.selvarix.mealcompanion.peer.PeerConfirmRequestDto
import com.selvarix.mealcompanion.peer.PeerNode
import com.selvarix.mealcompanion.peer.PeerPresenceRegistry
import com.selvarix.mealcompanion.peer.PeerReplicateRequestDto
import com.selvarix.mealcompanion.peer.toDomain
import com.selvarix.mealcompanion.peer.toPeerDto
import com.selvarix.mealcompanion.peer.toPeerResponseDto
import com.selvarix.mealcompanion.service.CompanionStatus
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.plugins.origin
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route

/** The peer mesh routes under `/peer`, guarded by the LAN connector token. The heartbeat
 *  is always mounted; collect/cancel/confirm/collected-set/replicate are mounted only
 *  where a [PeerNode] exists. */
fun Route.peerRoutes(deps: CompanionServerDeps, node: PeerNode? = null) {
    // Every route below, heartbeat included, sits inside the LAN token guard, so a request must
    // pass requireConnectorToken before any handler runs.
    requireConnectorToken(deps, setOf(ConnectorKind.LAN)) {
        route("/peer") {
            get("/heartbeat") {
                // Presence is recorded only where a peer node is running.
                if (node != null) recordFollowerPresence(call.request.origin.remoteHost)
                call.respond(HeartbeatResponse("ok"))
            }
            // This check runs once when routes are built, not per request; with a null node these
            // five paths are never registered.
            if (node != null) {
                post("/collect") {
                    // The body is deserialized and converted to the domain type before the node
                    // sees it; if receive fails, collect is never called.
                    val dto = call.receive<PeerCollectRequestDto>()
                    call.respond(node.collect(dto.toDomain()).toPeerResponseDto())
                }
                post("/cancel") {
                    val dto = call.receive<PeerCancelRequestDto>()
                    // Cancel and confirm identify the entry by receipt hash alone, and their
                    // results map to the same peer response DTO that collect uses.
                    call.respond(node.cancel(dto.receiptHash).toPeerResponseDto())
                }
                post("/confirm") {
                    val dto = call.receive<PeerConfirmRequestDto>()
                    call.respond(node.confirm(dto.receiptHash).toPeerResponseDto())
                }
                get("/collected-set") {
                    // Each collected entry is mapped to its peer DTO and wrapped in a single
                    // response object.
                    call.respond(PeerCollectedSetResponseDto(node.collectedSet().map { it.toPeerDto() }))
                }
                post("/replicate") {
                    val dto = call.receive<PeerReplicateRequestDto>()
                    // Whatever replicate returns is discarded; the caller gets only an
                    // acknowledgement, sent after replicate returns without throwing.
                    node.replicate(dto.record.toDomain())
                    call.response.status(HttpStatusCode.OK)
                    call.respond(AckResponse("ok"))
                }
            }
        }
    }
}

/**
 * Record a heartbeat from [host] into the process-wide [PeerPresenceRegistry]
 * and push the count of followers active within the last 45 seconds to [CompanionStatus].
 */
internal fun recordFollowerPresence(host: String) {
    // One timestamp serves both the record and the count, so the host just recorded falls inside
    // the active window of this same call.
    val now = System.currentTimeMillis()
    PeerPresenceRegistry.record(host, now)
    // The follower count is recomputed from the registry on every heartbeat rather than
    // incremented.
    CompanionStatus.setFollowers(PeerPresenceRegistry.active(now, PeerPresenceRegistry.DEFAULT_TTL_MILLIS))
}
