package com.selvarix.mealcompanion.server

import android.util.Log
import com.selvarix.mealcompanion.config.CompanionConfig
import com.selvarix.mealcompanion.observability.LokiErrorReporter
import io.ktor.server.application.Application
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.EngineConnectorBuilder
import io.ktor.server.engine.EngineSSLConnectorBuilder
import io.ktor.server.engine.applicationEngineEnvironment
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** The companion's local server lifecycle owner — the CIO loopback listener
 * plus, when TLS material is available, the Netty LAN HTTPS listener.
 * [start] reports startup failures as a `Result` failure rather than a crash.
 * An uncaught coroutine failure in either engine after start clears that
 * engine and fires [onEngineFailure]. */
public class CompanionServer(
    private val config: CompanionConfig,
    private val runtime: CompanionRuntime,
    private val onEngineFailure: (Throwable) -> Unit = {},
) {
    // CIO loopback engine (always started); LAN engine appears only when
    // TLS material exists.
    private var loopbackEngine: ApplicationEngine? = null
    private var lanEngine: ApplicationEngine? = null

    // Loki reporting is enabled only for a non-blank endpoint; none is set.
    private val errorReporter = ""
        .takeIf { it.isNotBlank() }
        ?.let { LokiErrorReporter(it) }

    public fun start(): Result<Unit> = runCatching<Unit> {
        // Checks both references, so after a partial start (loopback up, LAN failed) a second call
        // also fails here instead of rebinding the ports.
        if (loopbackEngine != null || lanEngine != null) error("Server already started")
        // A thrown check becomes a failed Result. It also makes the `!!` in the token resolvers
        // hold at startup.
        check(config.isProvisioned && config.localToken != null && config.lanToken != null) {
            "Device not provisioned: missing localToken / lanToken"
        }
        // Ports and TLS material are read once here; changing them requires stop() then start().
        val pem = config.tlsCertPem
        val key = config.tlsKeyPem
        val browserPort = config.browserPort
        val lanPort = config.lanPort
        val deps = CompanionServerDeps(
            resolveConnector = CompanionServerDeps.portResolver(browserPort, lanPort),
            // Read from config on every call, so a changed token takes effect
            // without restarting either connector.
            localToken = { config.localToken!! },
            lanToken = { config.lanToken!! },
        )

        // Loopback connector first, so it is live even if LAN setup fails.
        // `start(wait = false)` returns without blocking the caller. Its own
        // failure handler clears the engine reference on an uncaught
        // coroutine failure.
        val loopbackApp = applicationEngineEnvironment {
            parentCoroutineContext = engineFailureHandler("loopback") { loopbackEngine = null }
            connectors.add(
                EngineConnectorBuilder().apply {
                    host = ANY_HOST
                    port = browserPort
                },
            )
            module { installRoutes(deps) }
        }
        loopbackEngine = embeddedServer(CIO, loopbackApp).apply { start(wait = false) }
        Log.i(TAG, "Companion loopback up: http://${ANY_HOST}:$browserPort (loopback + bridge-reachable)")

        // TLS material present → bind Ktor-Netty on lanPort for LAN peers.
        // No material → skip LAN (peers cannot connect).
        if (!pem.isNullOrBlank() && !key.isNullOrBlank()) {
            // A failure from here on leaves the loopback engine running while start() returns a
            // failure, so isRunning() still reports true.
            val keyStore = TlsKeyStoreFactory.fromPem(pem, key)
            val lanApp = applicationEngineEnvironment {
                parentCoroutineContext = engineFailureHandler("LAN") { lanEngine = null }
                connectors.add(
                    EngineSSLConnectorBuilder(
                        keyStore = keyStore,
                        keyAlias = TlsKeyStoreFactory.KEY_ALIAS,
                        keyStorePassword = { TlsKeyStoreFactory.KEYSTORE_PASSWORD },
                        privateKeyPassword = { TlsKeyStoreFactory.KEYSTORE_PASSWORD },
                    ).apply {
                        host = ANY_HOST
                        port = lanPort
                    },
                )
                module { installRoutes(deps) }
            }
            lanEngine = embeddedServer(Netty, lanApp).apply { start(wait = false) }
            Log.i(TAG, "Companion LAN up: https://${ANY_HOST}:$lanPort (Netty)")
        } else {
            Log.e(TAG, "LAN HTTPS connector skipped — no TLS material; peers cannot connect")
        }
    }.also { result ->
        result.exceptionOrNull()?.let { error ->
            Log.e(TAG, "Companion server failed to start", error)
        }
    }

    // Parent context for an engine: logs an uncaught coroutine failure,
    // clears that engine's reference and reports it via [onEngineFailure].
    private fun engineFailureHandler(label: String, clearEngine: () -> Unit): CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            // The reference is cleared before the callback runs, so isRunning() already reflects a
            // lost loopback engine inside onEngineFailure.
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.e(TAG, "Companion $label engine failed after start", exception)
                clearEngine()
                onEngineFailure(exception)
            }
        }

    private fun Application.installRoutes(deps: CompanionServerDeps) =
        installCompanionServer(
            deps,
            runtime.rosterService,
            runtime.peerNode,
            runtime.collectConfig,
            runtime.collectedSetConfig,
            runtime.stationConfig,
            runtime.shiftConfig,
            errorReporter,
        )

    public fun stop() {
        // stop(grace, timeout) lets requests drain for 500 ms and forces shutdown at 2 s. With
        // both engines up, stop() can block about 4 s in total.
        loopbackEngine?.stop(GRACE_MILLIS, TIMEOUT_MILLIS)
        loopbackEngine = null
        lanEngine?.stop(GRACE_MILLIS, TIMEOUT_MILLIS)
        lanEngine = null
        // Calling this when nothing is running is harmless, since each step is null-guarded.
        errorReporter?.close()
    }

    // Only the loopback engine counts, so a skipped or lost LAN listener still reports running.
    public fun isRunning(): Boolean = loopbackEngine != null

    private companion object {
        const val TAG = "CompanionServer"
        const val ANY_HOST = "0.0.0.0"
        const val LOOPBACK_HOST = "127.0.0.1"
        const val GRACE_MILLIS = 500L
        const val TIMEOUT_MILLIS = 2_000L
    }

}
