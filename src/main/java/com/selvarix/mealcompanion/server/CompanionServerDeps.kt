package com.selvarix.mealcompanion.server

import io.ktor.server.application.ApplicationCall

/** The connector and token resolvers the Ktor pipeline reads per request.
 * Tokens are resolved on every call rather than captured once. */
public class CompanionServerDeps(
    public val resolveConnector: (ApplicationCall) -> ConnectorKind?,
    public val localToken: () -> String,
    public val lanToken: () -> String,
) {
    /**
     * An exhaustive `when` over the enum means a new ConnectorKind will not compile until it has a
     * token source.
     */
    public fun expectedTokenFor(kind: ConnectorKind): String = when (kind) {
        ConnectorKind.LOCALHOST -> localToken()
        ConnectorKind.LAN -> lanToken()
    }

    public companion object {
        /** Resolves [ConnectorKind] by the local port a request arrived on;
         * any port other than the two listener ports yields null. */
        public fun portResolver(browserPort: Int, lanPort: Int): (ApplicationCall) -> ConnectorKind? = { call ->
            // Branch on the LOCAL port (this connector's listen port), not
            // the peer's remote address.
            val localPort = call.request.local.localPort
            when (localPort) {
                // If browserPort equals lanPort, this branch wins and every request is treated as
                // LOCALHOST.
                browserPort -> ConnectorKind.LOCALHOST
                lanPort -> ConnectorKind.LAN
                else -> null // defensive — only the two engines mount this module
            }
        }
    }
}
