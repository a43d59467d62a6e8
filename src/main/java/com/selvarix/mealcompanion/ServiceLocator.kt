package com.selvarix.mealcompanion

import android.content.Context
import android.util.Log
import com.selvarix.mealcompanion.authority.AuthorityCoordinator
import com.selvarix.mealcompanion.authority.CounterAuthority
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.config.CompanionConfig
import com.selvarix.mealcompanion.config.ConfigRepository
import com.selvarix.mealcompanion.data.CompanionDatabase
import com.selvarix.mealcompanion.data.DatabaseKeyProvider
import com.selvarix.mealcompanion.peer.KtorPeerClient
import com.selvarix.mealcompanion.peer.LocalPeerNode
import com.selvarix.mealcompanion.peer.PeerClient
import com.selvarix.mealcompanion.peer.PeerEndpoint
import com.selvarix.mealcompanion.peer.PeerNode
import com.selvarix.mealcompanion.peer.PinnedTrust
import com.selvarix.mealcompanion.peer.discovery.DiscoveringPeerClient
import com.selvarix.mealcompanion.peer.discovery.NsdPrimaryLocator
import com.selvarix.mealcompanion.peer.discovery.PrimaryEndpointResolver
import com.selvarix.mealcompanion.persistence.RoomDistributionRecordStore
import com.selvarix.mealcompanion.role.DistributionRouter
import com.selvarix.mealcompanion.role.PrimaryCollectDurability
import com.selvarix.mealcompanion.role.PrimaryRebuildService
import com.selvarix.mealcompanion.role.RebuildResult
import com.selvarix.mealcompanion.role.RoleManager
import com.selvarix.mealcompanion.roster.CachedRosterQueryService
import com.selvarix.mealcompanion.roster.RosterApiClient
import com.selvarix.mealcompanion.roster.RosterLoadParams
import com.selvarix.mealcompanion.roster.RosterQueryService
import com.selvarix.mealcompanion.roster.RosterRepository
import com.selvarix.mealcompanion.server.CollectRoutesConfig
import com.selvarix.mealcompanion.server.CollectedSetRoutesConfig
import com.selvarix.mealcompanion.server.CompanionRuntime
import com.selvarix.mealcompanion.server.SelfSignedTlsMaterial
import com.selvarix.mealcompanion.server.ShiftLoadRequest
import com.selvarix.mealcompanion.server.ShiftRoutesConfig
import com.selvarix.mealcompanion.server.StationContext
import com.selvarix.mealcompanion.server.StationHolder
import com.selvarix.mealcompanion.server.StationRoutesConfig
import com.selvarix.mealcompanion.server.scopeToStation
import com.selvarix.mealcompanion.service.CompanionStatus
import com.selvarix.mealcompanion.sync.BackendCredentials
import com.selvarix.mealcompanion.sync.BackendMealClaim
import com.selvarix.mealcompanion.sync.ReconcileService
import com.selvarix.mealcompanion.sync.RecordsApiClient
import com.selvarix.mealcompanion.sync.RecordsQuery
import com.selvarix.mealcompanion.sync.RecordsReadback
import com.selvarix.mealcompanion.sync.SyncApiClient
import com.selvarix.mealcompanion.sync.SyncBatchBuilder
import com.selvarix.mealcompanion.sync.SyncFlusher
import com.selvarix.mealcompanion.sync.SyncRunOutcome
import com.selvarix.mealcompanion.sync.SyncRunner
import com.selvarix.mealcompanion.sync.SyncTransport
import com.selvarix.mealcompanion.sync.SyncWorkRegistry
import com.selvarix.mealcompanion.sync.SyncWorker
import io.ktor.client.HttpClient
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Process-scoped locator for the companion's dependencies. It shares one Room
 * database between its callers and assembles the per-role [CompanionRuntime].
 */
object ServiceLocator {

    private const val TAG = "ServiceLocator"

    // Cache key for the trust-on-first-use client when no primary certificate is pinned.
    private const val TOFU_TRUST_KEY = "__tofu_trust__"

    @Volatile
    private var configRepository: ConfigRepository? = null

    @Volatile
    private var rosterRepository: RosterRepository? = null

    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun database(context: Context): CompanionDatabase =
        database ?: synchronized(this) {
            // The application context is used so the cached database does not hold a reference to
            // an Activity or another short-lived context.
            database ?: CompanionDatabase.get(
                context.applicationContext,
                DatabaseKeyProvider(context),
            ).also { database = it }
        }

    @Volatile
    private var database: CompanionDatabase? = null

    /**
     * The [ConfigRepository] over the [CompanionDatabase]'s config DAO. It shares
     * the [context]'s database with [rosterRepository].
     */
    fun configRepository(context: Context): ConfigRepository =
        configRepository ?: synchronized(this) {
            // Locks on the same monitor as database(). This works because JVM monitors are
            // reentrant, so calling database() inside the lock is fine.
            configRepository
                ?: ConfigRepository(
                    dao = database(context).configDao(),
                ).also { configRepository = it }
        }

    /**
     * The roster repository over [RosterApiClient] and the [CompanionDatabase]'s roster
     * and station-config DAOs. Shares that database with [configRepository].
     */
    fun rosterRepository(context: Context): RosterRepository =
        rosterRepository ?: synchronized(this) {
            // Rechecked under the lock so concurrent first callers share one repository and its
            // API client.
            rosterRepository ?: run {
                val db = database(context)
                RosterRepository(
                    apiClient = RosterApiClient(),
                    rosterDao = db.rosterDao(),
                    stationConfigDao = db.stationConfigDao(),
                ).also { rosterRepository = it }
            }
        }

    /**
     * Ensures LAN TLS has certificate material, generating a self-signed pair
     * ([SelfSignedTlsMaterial]) and persisting it via [ConfigRepository.setLanTlsMaterial]
     * when none is stored. A generation failure is logged but not thrown.
     * No-op when certificate material is already present.
     */
    suspend fun ensureTlsMaterial(context: Context) {
        val config = configRepository(context)
        val current = config.load()
        // Both the cert and the key must be non-blank. If either one is missing, a new pair is
        // generated and replaces both.
        if (!current.tlsCertPem.isNullOrBlank() && !current.tlsKeyPem.isNullOrBlank()) return
        // Generation runs inside runCatching, so a failure never stops startup. LAN peers stay
        // without TLS material until a later call succeeds.
        runCatching { SelfSignedTlsMaterial.generate(current.deviceId) }
            .onSuccess { material ->
                config.setLanTlsMaterial(material.certPem, material.keyPem)
                Log.i(TAG, "Generated self-signed LAN TLS material (no provisioned cert)")
            }
            .onFailure { e ->
                Log.e(TAG, "Self-signed TLS generation failed; LAN peers unavailable", e)
            }
    }

    /**
     * The roster query surface — `CachedRosterQueryService` over [rosterRepository].
     */
    fun rosterQueryService(context: Context): RosterQueryService =
        CachedRosterQueryService(rosterRepository(context))

    /**
     * The durable distribution-record store — Room over [CompanionDatabase].
     */
    fun distributionRecordStore(context: Context): RoomDistributionRecordStore =
        RoomDistributionRecordStore(database(context).distributionRecordDao())

    /**
     * The backend sync transport. The credentials are read per call.
     */
    fun syncTransport(credentials: () -> BackendCredentials): SyncTransport = SyncApiClient(credentials)

    /**
     * The authoritative-readback seam, seen through the [RecordsReadback] port.
     */
    fun recordsReadback(credentials: () -> BackendCredentials): RecordsReadback = RecordsApiClient(credentials)

    /**
     * Assembles the [CompanionRuntime] for [config]'s role. A local authority gets a
     * [CounterAuthority] over the durable store; a Follower gets a discovering
     * [PeerClient] toward the Primary. Every collect routes through [DistributionRouter].
     */
    suspend fun companionRuntime(context: Context, config: CompanionConfig): CompanionRuntime {
        val store = distributionRecordStore(context)
        val rosterRepo = rosterRepository(context)
        val configRepo = configRepository(context)
        val clock = Clock.systemUTC()
        // A null offset means no correction. With an offset of 1500, a clock reading of
        // 12:00:00.000 becomes 12:00:01.500.
        val correctedNow = { clock.instant().plusMillis(config.timeOffsetMillis ?: 0L) }
        val roleManager = RoleManager { config }

        // Seeded from any previously-loaded station so a restart still knows the
        // active shift before the next load.
        val stationHolder = StationHolder().apply {
            rosterRepo.stationConfig()?.let {
                current = StationContext(
                    it.companyId, it.mealDate, it.mealShiftId, it.counterId, it.menuItemId,
                )
            }
        }

        val initialProv = configRepo.loadProvisioningParams()
        // The credentials are captured once when the runtime is built. Provisioning changes after
        // that reach sync and readback only after the runtime is rebuilt.
        val backendCreds = { BackendCredentials(initialProv.backendBaseUrl, initialProv.internalApiKey) }
        val flusher = SyncFlusher(
            store,
            syncTransport(backendCreds),
            SyncBatchBuilder(),
            { record, reason ->
                Log.w(TAG, "Sync conflict for receipt ${record.receiptHash.take(8)}…: ${reason ?: "no reason given"}")
                CompanionStatus.recordSyncConflict()
            },
            { statusCode ->
                Log.e(TAG, "Terminal sync failure HTTP $statusCode — check backend credentials/config")
                CompanionStatus.setSyncTerminalStatus(statusCode)
            },
        )
        val reconcileService = ReconcileService(recordsReadback(backendCreds), store)
        val runner = SyncRunner(
            flusher,
            {
                // Reconcile is skipped while no station is active, because the records query needs
                // the station's company, shift, date and counter.
                val station = stationHolder.current
                if (station != null) {
                    reconcileService.reconcile(
                        RecordsQuery(station.companyId, station.mealShiftId, station.mealDate, station.counterId),
                    )
                }
            },
            { store.pending().size },
            { outcome, pending ->
                val syncState = when (outcome) {
                    // A successful run that still leaves records pending reports PENDING, not OK.
                    // For example, success with 3 pending gives PENDING with a count of 3.
                    SyncRunOutcome.SUCCESS -> if (pending > 0) CompanionStatus.Sync.PENDING else CompanionStatus.Sync.OK
                    SyncRunOutcome.RETRY -> CompanionStatus.Sync.PENDING
                    SyncRunOutcome.TERMINAL -> CompanionStatus.Sync.ERROR
                }
                CompanionStatus.setSync(syncState, pending)
            },
        )
        // Each new runtime replaces the runner that background sync work uses. The last runtime
        // built wins.
        SyncWorkRegistry.runner = runner

        // Only a local authority gets a CounterAuthority. Without one there is no coordinator and
        // no peer node, so collects go through the follower client instead.
        val authority = if (roleManager.isLocalAuthority) {
            CounterAuthority.create(store, config.deviceId, clock, config.timeOffsetMillis)
        } else null
        val coordinator = authority?.let {
            // One BackendMealClaim instance fills both arbiter parameters of the coordinator.
            val backendArbiter = BackendMealClaim(syncTransport(backendCreds))
            // Pending canceled records of the same key but another receipt.
            AuthorityCoordinator(it, backendArbiter, backendArbiter) { mint ->
                store.pending().filter { pending ->
                    pending.canceledAt != null && pending.key == mint.key && pending.receiptHash != mint.receiptHash
                }
            }
        }

        // The Primary answers peer calls from its authority.
        val peerNode: PeerNode? = if (authority != null) LocalPeerNode(authority, store, coordinator) else null

        // Cleared first so a Primary desk (no client) and a rebuild both re-derive a coherent pair.
        followerPeerInvalidator = null
        val followerClient: PeerClient? = if (roleManager.isFollower) {
            buildFollowerClient(context, config)
        } else null
        // Assigned even when null, so a rebuild as Primary clears the previous follower client.
        followerPeerClient = followerClient

        // The followers provider is read now. A later setPrimaryFollowersProvider or
        // setPrimaryFollowerEndpoints takes effect only in runtimes built after it.
        val durability = PrimaryCollectDurability(
            followers = primaryFollowersProvider,
            fastFlush = { SyncWorker.enqueueFastFlush(context) },
        )

        val router = DistributionRouter(
            roleManager = roleManager,
            localAuthority = authority,
            peerClient = followerClient,
            onLocalCollected = durability,
            localCoordinator = coordinator,
        )
        // The query surface treats any key in the router's active collected set as collected.
        val rosterQuery = CachedRosterQueryService(rosterRepo) { key ->
            router.activeCollectedSet().any { it.key == key }
        }

        // Empty without an active station. A Follower scopes the router's collected set
        // to the station; a local authority reads its store for the station.
        val collectedSource: suspend () -> List<DistributionRecord> = collected@{
            val station = stationHolder.current ?: return@collected emptyList()
            // A Follower has no local authority. Its collected set comes from the router and is
            // then narrowed to the active station.
            if (roleManager.isFollower) {
                scopeToStation(router.collectedSet(), station)
            } else {
                // Unlike the Follower path, this query also filters by menu item.
                store.recordsForStation(
                    companyId = station.companyId,
                    mealDate = station.mealDate,
                    mealShiftId = station.mealShiftId,
                    counterId = station.counterId,
                    menuItemId = station.menuItemId,
                )
            }
        }

        return CompanionRuntime(
            rosterService = rosterQuery,
            collectConfig = CollectRoutesConfig(
                router = router,
                stationProvider = { stationHolder.current },
                employeeLookup = { id -> rosterRepo.findById(id) },
            ),
            collectedSetConfig = CollectedSetRoutesConfig(provider = collectedSource, now = correctedNow),
            stationConfig = StationRoutesConfig(
                stationProvider = { stationHolder.current },
                role = { config.role.name },
            ),
            shiftConfig = ShiftRoutesConfig(loader = { request -> loadShift(configRepo, rosterRepo, stationHolder, request) }),
            peerNode = peerNode,
        )
    }

    /**
     * Rebuilds the local collected set from the backend readback and the followers
     * for the persisted station. Succeeds with 0 when no station is persisted,
     * otherwise with the number of rebuilt records.
     */
    suspend fun rebuildCollectedSetForPromotion(context: Context, config: CompanionConfig): Result<Int> {
        // Without a persisted station there is nothing to rebuild, so this counts as a success
        // with zero records rather than a failure.
        val station = rosterRepository(context).stationConfig() ?: return Result.success(0)
        val prov = configRepository(context).loadProvisioningParams()
        val credentials = BackendCredentials(prov.backendBaseUrl, prov.internalApiKey)
        val rebuild = PrimaryRebuildService(
            recordsReadback { credentials },
            primaryFollowersProvider,
            distributionRecordStore(context),
        )
        val query = RecordsQuery(station.companyId, station.mealShiftId, station.mealDate, station.counterId)
        // A failed rebuild passes its cause through unchanged. A successful one reports only how
        // many records were rebuilt.
        return when (val result = rebuild.rebuild(query)) {
            is RebuildResult.Rebuilt -> Result.success(result.records.size)
            is RebuildResult.Failed -> Result.failure(result.cause)
        }
    }

    // Follower → DiscoveringPeerClient: re-resolves the Primary's endpoint via NSD, pinned to
    // the Primary's cert when provisioned, otherwise trusting on first use and persisting
    // the first-seen cert.
    private suspend fun buildFollowerClient(context: Context, config: CompanionConfig): PeerClient {
        val configRepo = configRepository(context)
        val companyId = configRepo.getCompanyId()
        val counterId = configRepo.loadProvisioningParams().counterId
        val resolver = PrimaryEndpointResolver(NsdPrimaryLocator(context))
        // The TOFU callback only persists the cert in the background on ioScope. A failed write is
        // logged, and the next boot starts trust-on-first-use again.
        val sharedClient = followerPeerHttpClient(config.primaryCertPem) { pem ->
            ioScope.launch {
                runCatching { configRepo.setPrimaryCertPem(pem) }
                    .onSuccess { Log.i(TAG, "Pinned primary certificate on first use (TOFU)") }
                    .onFailure { Log.w(TAG, "Failed to persist TOFU-pinned cert; will re-TOFU next boot", it) }
            }
        }
        val client = DiscoveringPeerClient(
            candidateProvider = { resolver.candidates(config, companyId, counterId) },
            clientFactory = { endpoint -> KtorPeerClient(endpoint = endpoint, clientProvider = { sharedClient }) },
        ) { endpoint ->
            CompanionStatus.setPrimaryHost(endpoint.host)
        }
        // Published only after the client is built. companionRuntime clears the invalidator before
        // calling this, so a Primary never keeps an invalidator left over from an earlier Follower
        // runtime.
        followerPeerInvalidator = client::invalidate
        return client
    }

    // The active follower client, captured when the runtime is built. Null for the Primary.
    @Volatile
    var followerPeerClient: PeerClient? = null
        private set

    // The follower's peer HTTP client, cached by its pinned cert (or the TOFU key) so it is
    // built once, not per rebuild. Keyed in an immutable Pair so the key and its client can
    // never be read torn.
    @Volatile
    private var followerPeerHttpClient: Pair<String, HttpClient>? = null

    // The active follower client's endpoint-cache invalidator, captured when the runtime is
    // built; null for a Primary.
    @Volatile
    private var followerPeerInvalidator: (suspend () -> Unit)? = null

    /**
     * Drops the follower peer client's endpoint cache so its next resolution re-discovers
     * the Primary. A no-op when there is no discovering client.
     */
    suspend fun invalidateFollowerPeer() {
        // The invalidator is read once, so a runtime rebuilt at the same moment cannot null it
        // between the check and the call.
        followerPeerInvalidator?.invoke()
    }

    // The Primary's follower hand-off targets; empty until set.
    @Volatile
    private var primaryFollowersProvider: () -> List<PeerClient> = { emptyList() }

    fun setPrimaryFollowersProvider(provider: () -> List<PeerClient>) {
        primaryFollowersProvider = provider
    }

    /**
     * Points the Primary's hand-off targets at fixed follower [endpoints]. TLS is pinned
     * to [followerCertPem] when given; otherwise the system-trust client is used.
     */
    fun setPrimaryFollowerEndpoints(
        endpoints: List<PeerEndpoint>,
        followerCertPem: String? = null,
    ) {
        // A blank PEM uses the system-trust client. The one HTTP client built here is reused by
        // every KtorPeerClient the provider creates.
        val httpClient = if (followerCertPem.isNullOrBlank()) PinnedTrust.systemClient() else PinnedTrust.client(followerCertPem)
        // The endpoints are captured in the lambda. The provider builds new KtorPeerClients on
        // each call but does not rebuild the HTTP client.
        primaryFollowersProvider = {
            endpoints.map { endpoint ->
                KtorPeerClient(
                    endpoint = endpoint,
                    clientProvider = { httpClient },
                )
            }
        }
    }

    // The one pinned or trust-on-first-use client per desk.
    private fun followerPeerHttpClient(certPem: String?, onFirstTrust: (String) -> Unit): HttpClient {
        // A blank PEM counts as unpinned, the same as null, so an empty stored value falls back to
        // trust-on-first-use.
        val pinned = certPem?.takeIf { it.isNotBlank() }
        // A pinned cert and the TOFU key can never collide, so switching between pinned and
        // trust-on-first-use always builds a new client.
        val key = pinned ?: TOFU_TRUST_KEY
        // Lock-free fast path: the Pair is read once, so the key and its client always match. A
        // hit returns without taking the lock.
        followerPeerHttpClient?.let { (cachedKey, cachedClient) -> if (cachedKey == key) return cachedClient }
        return synchronized(this) {
            // Checked again under the lock so two racing callers with the same key build only one
            // client. A different key replaces the cached pair, and later callers with the old key
            // get a new client.
            followerPeerHttpClient?.let { (cachedKey, cachedClient) -> if (cachedKey == key) return cachedClient }
            (if (pinned != null) PinnedTrust.client(pinned) else PinnedTrust.tofuClient(onFirstTrust))
                .also { followerPeerHttpClient = key to it }
        }
    }

    /**
     * Loads a shift from the backend. The company falls back to the provisioned
     * [ConfigRepository.getCompanyId] when the request omits it; only a successful load
     * sets the active station.
     */
    private suspend fun loadShift(
        configRepo: ConfigRepository,
        rosterRepo: RosterRepository,
        stationHolder: StationHolder,
        request: ShiftLoadRequest,
    ): Result<Int> {
        val prov = configRepo.loadProvisioningParams()
        // A company ID in the request overrides the provisioned one. The chosen value is used both
        // for the load and for the new station.
        val company = request.companyId ?: configRepo.getCompanyId()
        val result = rosterRepo.loadFromBackend(
            RosterLoadParams(
                prov.backendBaseUrl, prov.internalApiKey,
                company, request.mealShiftId, request.counterId,
                request.menuItemId, request.date,
            ),
        )
        // A failed load leaves the previous station in place, so collects and the collected set
        // keep their current scope.
        if (result.isSuccess) {
            stationHolder.current = StationContext(
                company, request.date, request.mealShiftId, request.counterId, request.menuItemId,
            )
        }
        return result
    }
}
