package com.selvarix.mealcompanion.server

import io.ktor.server.routing.RouteSelector
import io.ktor.server.routing.RouteSelectorEvaluation
import io.ktor.server.routing.RoutingResolveContext

/** A [RouteSelector] that always matches transparently — it contributes no
 * path segment and only groups the routes mounted beneath it. */
internal class ConnectorAuthRouteSelector : RouteSelector() {
    /**
     * Consumes no path segment and never rejects, so child routes resolve as though they were
     * mounted on the parent.
     */
    override fun evaluate(context: RoutingResolveContext, segmentIndex: Int) =
        RouteSelectorEvaluation.Transparent

    override fun toString(): String = "(connector-token-auth)"
}
