package com.selvarix.mealcompanion.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.selvarix.mealcompanion.ServiceLocator
import com.selvarix.mealcompanion.common.CompanionRole
import com.selvarix.mealcompanion.peer.HeartbeatMonitor
import com.selvarix.mealcompanion.peer.PeerReachability
import com.selvarix.mealcompanion.peer.discovery.NetworkChangeWatcher
import com.selvarix.mealcompanion.peer.discovery.NsdPrimaryAdvertiser
import com.selvarix.mealcompanion.provisioning.ProvisioningClient
import com.selvarix.mealcompanion.server.CompanionServer
import com.selvarix.mealcompanion.sync.SyncWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The foreground service that keeps the node up: it provisions against the backend, ensures the
 * LAN TLS material, rebuilds the collected set after a promotion, builds the runtime and serves
 * it through [CompanionServer], and keeps [CompanionStatus] and the ongoing notification current.
 */
class CompanionForegroundService : Service() {
    /**
     * Cancelled in onDestroy, ending the status collector, the node start and the reachability
     * collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var server: CompanionServer? = null
    private var connectivityWatcher: ConnectivityStatusWatcher? = null
    private var networkWatcher: NetworkChangeWatcher? = null
    private var advertiser: NsdPrimaryAdvertiser? = null
    private var heartbeat: HeartbeatMonitor? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        CompanionNotifications.ensureChannel(this)
        // Called before any async work; a service started with startForegroundService must call it
        // promptly or the system stops it.
        startForeground(CompanionNotifications.NOTIFICATION_ID, CompanionNotifications.build(this, CompanionStatus.state.value))
        scope.launch { CompanionStatus.state.collect { CompanionNotifications.update(this@CompanionForegroundService, it) } }
        connectivityWatcher = ConnectivityStatusWatcher(this).also { it.start() }
        // On each network change the follower peer held by ServiceLocator is invalidated.
        networkWatcher = NetworkChangeWatcher(this) { scope.launch { ServiceLocator.invalidateFollowerPeer() } }
            .also { it.start() }
        scope.launch {
            // Any failure in startNode, provisioning included, becomes FAILED status with its
            // message instead of crashing the service.
            runCatching { startNode() }.onFailure {
                Log.e(TAG, "Node start failed", it)
                CompanionStatus.setNode(CompanionStatus.Node.FAILED, it.message)
            }
        }
    }

    /**
     * Sticky: after the process is killed the system recreates the service, and onCreate starts
     * the node again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    private suspend fun startNode() {
        val repo = ServiceLocator.configRepository(this)
        val params = repo.loadProvisioningParams()
        var config = repo.load()
        // Provisions only while unprovisioned and only with backend parameters configured; the
        // reload picks up what provisioning stored.
        if (!config.isProvisioned && params.isConfigured) {
            ProvisioningClient(repo, params.backendBaseUrl, params.internalApiKey)
                .provision(config.deviceId, repo.getCompanyId(), params.counterId, params.mealShiftId)
            config = repo.load()
        }
        // Still unprovisioned: no server, discovery, preflight or sync is started.
        if (!config.isProvisioned) {
            CompanionStatus.setNode(CompanionStatus.Node.NOT_PROVISIONED)
            return
        }
        ServiceLocator.ensureTlsMaterial(this)
        // The rebuild result is only logged; the node starts whether it succeeds or fails.
        if (repo.consumePendingPrimaryRebuild()) {
            ServiceLocator.rebuildCollectedSetForPromotion(this, repo.load())
                .onSuccess { Log.i(TAG, "Promotion rebuild: $it records") }
                .onFailure { Log.w(TAG, "Promotion rebuild failed", it) }
        }
        // Reloaded so the runtime is built from config as stored after provisioning and any
        // rebuild.
        config = repo.load()
        val runtime = ServiceLocator.companionRuntime(this, config)
        val companionServer = CompanionServer(config, runtime) {
            CompanionStatus.setNode(CompanionStatus.Node.FAILED, it.message)
        }
        // The server is kept only once started, so onDestroy has nothing to stop after a failed
        // start.
        companionServer.start()
            .onSuccess {
                server = companionServer
                CompanionStatus.setNode(CompanionStatus.Node.ONLINE)
            }
            .onFailure { CompanionStatus.setNode(CompanionStatus.Node.FAILED, it.message) }

        // Discovery and heartbeat start even when the server failed to start.
        when (config.role) {
            CompanionRole.PRIMARY -> advertiser = NsdPrimaryAdvertiser(this).also {
                it.start(params.counterId, repo.getCompanyId(), config.deviceId, config.role.name, config.lanPort)
            }
            // With no follower peer client, a follower runs no heartbeat and its primary link
            // status is never updated.
            CompanionRole.FOLLOWER -> ServiceLocator.followerPeerClient?.let { client ->
                val monitor = HeartbeatMonitor(client).also { heartbeat = it }
                scope.launch {
                    monitor.reachability.collect { CompanionStatus.setPrimaryLink(linkOf(it)) }
                }
                monitor.start(scope)
            }
            CompanionRole.SOLO -> Unit
        }
        val report = RosterPreflightRunner().run(config.feUrl, params.backendBaseUrl, params.internalApiKey)
        CompanionStatus.setPreflight(report.verdict, report.detail)
        SyncWorker.schedulePeriodic(this)
    }

    override fun onDestroy() {
        scope.cancel()
        // Each is null when startNode returned early or failed, so these stops are skipped.
        heartbeat?.stop()
        advertiser?.stop()
        networkWatcher?.stop()
        connectivityWatcher?.stop()
        server?.stop()
        server = null
        super.onDestroy()
    }

    private fun linkOf(reachability: PeerReachability): CompanionStatus.PrimaryLink = when (reachability) {
        PeerReachability.UNKNOWN -> CompanionStatus.PrimaryLink.SEARCHING
        PeerReachability.REACHABLE -> CompanionStatus.PrimaryLink.LINKED
        PeerReachability.UNREACHABLE -> CompanionStatus.PrimaryLink.UNREACHABLE
    }

    private companion object {
        const val TAG = "CompanionService"
    }
}
