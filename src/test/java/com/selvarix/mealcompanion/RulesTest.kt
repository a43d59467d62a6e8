/*
 * Unit-level checks, run under Robolectric, of the decision rules the companion's jobs rest on.
 * They cover collect, cancel and confirm through CounterAuthority over an in-memory store, and
 * scan validation with roster resolution. They also cover the status line and health, roster
 * preflight verdicts, and the cleartext refusal and HTTP failure classes of the backend clients.
 * The rest test peer discovery, primary rebuild, follower replication and SPA routing. Each test
 * builds its own collaborators from the small helpers in this class, and any MemoryStore a test
 * uses is created inside that test. Peer fakes start from failing(), which fails every call, and
 * override only the members a test exercises.
 */
package com.selvarix.mealcompanion

import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.CounterAuthority
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.DistributionRecordStore
import com.selvarix.mealcompanion.authority.OrderCandidate
import com.selvarix.mealcompanion.common.InvalidReason
import com.selvarix.mealcompanion.common.RecordStatus
import com.selvarix.mealcompanion.peer.PeerClient
import com.selvarix.mealcompanion.peer.PeerCollectResponseDto
import com.selvarix.mealcompanion.peer.PeerEndpoint
import com.selvarix.mealcompanion.peer.discovery.DiscoveringPeerClient
import com.selvarix.mealcompanion.peer.toResult
import com.selvarix.mealcompanion.role.PrimaryCollectDurability
import com.selvarix.mealcompanion.role.PrimaryRebuildService
import com.selvarix.mealcompanion.role.RebuildResult
import com.selvarix.mealcompanion.provisioning.ProvisioningClient
import com.selvarix.mealcompanion.roster.RosterApiClient
import com.selvarix.mealcompanion.roster.RosterLoadParams
import com.selvarix.mealcompanion.roster.ScanResolution
import com.selvarix.mealcompanion.roster.resolveEntries
import com.selvarix.mealcompanion.scan.RosterEmployee
import com.selvarix.mealcompanion.scan.ScanValidator
import com.selvarix.mealcompanion.scan.ValidationResult
import com.selvarix.mealcompanion.service.CompanionStatus
import com.selvarix.mealcompanion.service.CompanionStatus.Connectivity
import com.selvarix.mealcompanion.service.CompanionStatus.Health
import com.selvarix.mealcompanion.service.CompanionStatus.Node
import com.selvarix.mealcompanion.service.CompanionStatus.PrimaryLink
import com.selvarix.mealcompanion.service.CompanionStatus.Sync
import com.selvarix.mealcompanion.service.PreflightCheck
import com.selvarix.mealcompanion.service.PreflightVerdict
import com.selvarix.mealcompanion.service.RosterPreflightReport
import com.selvarix.mealcompanion.service.RosterPreflightRules
import com.selvarix.mealcompanion.service.RosterPreflightRunner
import com.selvarix.mealcompanion.sync.BackendCredentials
import com.selvarix.mealcompanion.sync.RecordsQuery
import com.selvarix.mealcompanion.sync.RecordsReadback
import com.selvarix.mealcompanion.sync.SyncApiClient
import com.selvarix.mealcompanion.sync.SyncTransportException
import com.selvarix.mealcompanion.sync.httpFailure
import com.selvarix.mealcompanion.webview.SpaRouter
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules and branches the jobs rest on, part by part. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * One fixed instant shared by every record and every fixed clock, so collect times and cancel
     * windows compare to the exact second.
     */
    private val t0 = Instant.parse("2026-12-12T12:00:00Z")

    /**
     * In-memory DistributionRecordStore keyed by receipt hash: an upsert with an existing hash
     * replaces that row, and LinkedHashMap keeps first-insertion order for allRecords. Several
     * CounterAuthority instances can share one store, which is how the collect test shows that
     * received state survives a new authority.
     */
    private class MemoryStore : DistributionRecordStore {
        val rows = LinkedHashMap<String, DistributionRecord>()
        override fun upsert(record: DistributionRecord) { rows[record.receiptHash] = record }
        override fun findByReceiptHash(receiptHash: String) = rows[receiptHash]
        // Active means canceledAt is null, not a status check; record() sets canceledAt only for
        // CANCELED, so the two agree for rows built here.
        override fun activeRecords() = rows.values.filter { it.canceledAt == null }
        override fun allRecords() = rows.values.toList()
        override fun delete(receiptHash: String) { rows.remove(receiptHash) }
    }

    /**
     * Builds a record for employee 1 by default with every other field fixed; canceledAt is t0
     * only when status is CANCELED, and pendingSync is always true.
     */
    private fun record(hash: String, status: RecordStatus = RecordStatus.COLLECTED, employeeId: Long = 1) = DistributionRecord(
        hash, 1, "2026-12-12", 2, 3, 5, employeeId, "G", null, 5, status = status, collectedAt = t0,
        confirmedAt = null, canceledAt = if (status == RecordStatus.CANCELED) t0 else null, deviceId = "d", pendingSync = true,
    )

    /**
     * One OrderCandidate per type in argument order, all paired with 5, so only the type list
     * differs between requests.
     */
    private fun request(vararg types: String) =
        CollectRequest(1, "2026-12-12", 2, 3, 5, 1, "G", null, types.map { OrderCandidate(it, 5) })

    /**
     * The authority's clock is frozen at the given instant; offset defaults to 0, and passing null
     * gives the authority no offset at all.
     */
    private fun authority(store: DistributionRecordStore, at: Instant, offset: Long? = 0L) =
        CounterAuthority.create(store, "d", Clock.fixed(at, ZoneOffset.UTC), offset)

    @Test
    fun counterAuthorityOrdersTypesRefusesSkewedClocksAndBoundsCancel() {
        val store = MemoryStore()
        // A missing offset and an offset of 120_001 are both refused as clock skew, while the
        // default 0 is accepted below.
        assertEquals(CollectResult.IneligibleClockSkew, authority(store, t0, offset = null).collect(request("NORMAL_SHIFT")))
        assertEquals(CollectResult.IneligibleClockSkew, authority(store, t0, offset = 120_001).collect(request("NORMAL_SHIFT")))
        // BREAKFAST alone yields NoOrder, unlike the NORMAL_SHIFT and OT requests that follow.
        assertEquals(CollectResult.NoOrder, authority(store, t0).collect(request("BREAKFAST")))

        // The same authority collects twice from an identical request. The first gives
        // NORMAL_SHIFT although OT is listed first, and the second gives OT. So the order of types
        // comes from the authority, not the request, and an already received type is skipped.
        val counter = authority(store, t0)
        val first = counter.collect(request("OT", "NORMAL_SHIFT")) as CollectResult.Collected
        assertEquals("NORMAL_SHIFT", first.record.orderType)
        // A new collect starts with pendingSync set.
        assertTrue(first.record.pendingSync)
        assertEquals("OT", (counter.collect(request("OT", "NORMAL_SHIFT")) as CollectResult.Collected).record.orderType)
        // A new authority over the same store sees both types received and answers
        // AlreadyReceived, so received state lives in the store rather than in the authority.
        assertTrue(authority(store, t0).collect(request("NORMAL_SHIFT")) is CollectResult.AlreadyReceived)

        // The cancel window is bounded to the second: 121 seconds after collectedAt has expired,
        // while 120 still cancels.
        assertTrue(authority(store, t0.plusSeconds(121)).cancel(first.record.receiptHash) is CancelResult.WindowExpired)
        val canceled = authority(store, t0.plusSeconds(120)).cancel(first.record.receiptHash) as CancelResult.Canceled
        assertEquals(RecordStatus.CANCELED, canceled.record.status)
        // Once canceled, the record is terminal and confirm is refused.
        assertEquals(ConfirmResult.Terminal, authority(store, t0).confirm(first.record.receiptHash))
        // The canceled NORMAL_SHIFT record no longer blocks its type, so a new collect for it
        // succeeds while the OT record stays collected.
        assertTrue(authority(store, t0).collect(request("NORMAL_SHIFT")) is CollectResult.Collected)
        // An unknown receipt hash gives NotFound rather than an exception.
        assertEquals(CancelResult.NotFound, counter.cancel("missing"))
    }

    @Test
    fun scanValidationReportsOneReasonAndNeverMixesEmployees() {
        // hasOrder is derived from menu being non-null, every employee is named G-id, and the
        // other nullable fields stay null.
        fun employee(id: Long, menu: Int?, type: String = "NORMAL_SHIFT", offWork: Boolean = false) = RosterEmployee(
            id, null, "G-$id", null, menu, null, null, null, offWork = offWork, hasOrder = menu != null, orderType = type,
        )
        // An employee who is off work with the wrong dish reports OFF_WORK only, so off work is
        // checked ahead of the dish and a result carries a single reason.
        assertEquals(InvalidReason.OFF_WORK, ScanValidator.validate(employee(1, 6, offWork = true), 5).reason)
        // On shift, menu 6 against the expected 5 is DISH_MISMATCH, and a null menu is NO_ORDER.
        assertEquals(InvalidReason.DISH_MISMATCH, ScanValidator.validate(employee(1, 6), 5).reason)
        assertEquals(InvalidReason.NO_ORDER, ScanValidator.validate(employee(1, null), 5).reason)

        // Wraps resolveEntries with the lookup arguments fixed, treating an entry as already
        // received when its orderType is in the given set.
        val resolve = { entries: List<RosterEmployee>, received: Set<String> ->
            io { resolveEntries(entries, 1, 2, "2026-12-12", 5) { it.orderType in received } }
        }
        // Entries for two different employees, both eligible, resolve to NotFound instead of
        // picking either one.
        assertEquals(ScanResolution.NotFound, resolve(listOf(employee(1, 5), employee(2, 5)), emptySet()))
        // Two entries for one employee with NORMAL_SHIFT already received: resolution moves on to
        // the OT entry and marks it VALID.
        val ot = resolve(listOf(employee(1, 5), employee(1, 5, "OT")), setOf("NORMAL_SHIFT")) as ScanResolution.Resolved
        assertEquals("OT" to ValidationResult.VALID, ot.employee.orderType to ot.validity)
        // With both types received nothing is left, so the result is ALREADY_RECEIVED.
        val both = resolve(listOf(employee(1, 5), employee(1, 5, "OT")), setOf("NORMAL_SHIFT", "OT")) as ScanResolution.Resolved
        assertEquals(ValidationResult.ALREADY_RECEIVED, both.validity)
    }

    @Test
    fun statusLineAndHealthFollowEveryState() {
        // Baseline with everything fine, and the only variant here whose health is OK; each later
        // case changes one or two fields of it with copy.
        val online = CompanionStatus.Snapshot(node = Node.ONLINE, connectivity = Connectivity.ONLINE, sync = Sync.OK)
        assertEquals("Online · Synced" to Health.OK, online.line() to online.health)
        val pending = online.copy(sync = Sync.PENDING, pending = 3)
        // Pending sync shows its count and lowers health to WARN.
        assertEquals("Online · 3 unsynced" to Health.WARN, pending.line() to pending.health)
        val offline = online.copy(connectivity = Connectivity.OFFLINE)
        // Offline replaces the sync part of the line even though sync is still OK, and it warns.
        assertEquals("Online · Offline — no network" to Health.WARN, offline.line() to offline.health)
        assertEquals(Health.ERROR, online.copy(sync = Sync.ERROR).health)
        // A linked primary appends its host after the sync part, while an unreachable primary
        // warns.
        assertEquals("Online · Synced · Linked → 10.1.1.1", online.copy(primaryLink = PrimaryLink.LINKED, primaryHost = "10.1.1.1").line())
        assertEquals(Health.WARN, online.copy(primaryLink = PrimaryLink.UNREACHABLE).health)
        // Followers are appended as a count, here 2.
        assertEquals("Online · Synced · 2 followers linked", online.copy(followers = listOf("a", "b")).line())
        val warned = online.copy(preflight = PreflightVerdict.WARN, preflightDetail = "bad key")
        // A preflight warning appends its detail after the ⚠ sign and warns.
        assertEquals("Online · Synced · ⚠ bad key" to Health.WARN, warned.line() to warned.health)
        // A failed node replaces the whole line with its detail and is an error.
        assertEquals("Node error: boom" to Health.ERROR, online.copy(node = Node.FAILED, nodeDetail = "boom").let { it.line() to it.health })
    }

    @Test
    fun preflightRulesSeparateWrongSettingsFromAnUnreachableBackend() {
        // Credential verdicts by probe status: no status is UNKNOWN, 400 passes, 404 warns and 503
        // is UNKNOWN. So a missing answer or a server error is not blamed on the settings.
        assertEquals(PreflightVerdict.UNKNOWN, RosterPreflightRules.credentialCheck(null).verdict)
        assertEquals(PreflightVerdict.OK, RosterPreflightRules.credentialCheck(400).verdict)
        assertEquals(PreflightVerdict.WARN, RosterPreflightRules.credentialCheck(404).verdict)
        assertEquals(PreflightVerdict.UNKNOWN, RosterPreflightRules.credentialCheck(503).verdict)
        // Hosts match despite a different scheme, letter case, port and path.
        assertEquals(PreflightVerdict.OK, RosterPreflightRules.environmentCheck("http://API.x/app", "https://api.x:9").verdict)
        // A URL that cannot be parsed gives UNKNOWN, not a mismatch.
        assertEquals(PreflightVerdict.UNKNOWN, RosterPreflightRules.environmentCheck("not a url", "https://api.x").verdict)
        // The combined report takes the WARN check's verdict and detail over the UNKNOWN one.
        val report = RosterPreflightReport(PreflightCheck(PreflightVerdict.UNKNOWN, "offline"), PreflightCheck(PreflightVerdict.WARN, "401"))
        assertEquals(PreflightVerdict.WARN to "401", report.verdict to report.detail)
        // The probe throws if called, and the credential check still ends in WARN for a cleartext
        // base URL on a private address.
        val cleartext = io { RosterPreflightRunner { error("no probe over cleartext") }.run(null, "http://192.168.1.9", "k") }
        assertEquals(PreflightVerdict.WARN, cleartext.credential.verdict)
    }

    @Test
    fun syncTransportRefusesCleartextAndClassifiesHttpFailures() {
        assertTrue(BackendCredentials("http://127.0.0.1:8080", "k").isTransportSecure)
        assertTrue(BackendCredentials("http://172.17.0.1/api", "k").isTransportSecure)
        assertFalse(BackendCredentials("http://192.168.1.9", "k").isTransportSecure)
        assertFalse(BackendCredentials("http://localhost.example.com", "k").isTransportSecure)
        assertFalse(BackendCredentials("http://172.64.0.1", "k").isTransportSecure)
        // The sync fails with a message naming cleartext for the LAN URL.
        val refused = io { SyncApiClient({ BackendCredentials("http://192.168.1.9", "k") }).sync(listOf(record("r"))) }
        assertTrue(refused.exceptionOrNull()!!.message!!.contains("cleartext"))
        // Any request through this lambda fails with a different message. So the cleartext
        // messages below show that the refusal comes before anything is sent.
        val noRequest = { error("request sent") }
        val provision = io {
            ProvisioningClient(ServiceLocator.configRepository(RuntimeEnvironment.getApplication()), "http://192.168.1.9", "k", noRequest).provision("d", 1, 3, 2)
        }
        assertTrue(provision.exceptionOrNull()!!.message!!.contains("cleartext"))
        val roster = io { RosterApiClient(noRequest).fetchRoster(RosterLoadParams("http://192.168.1.9", "k", 1, 2, 3, 5, "2026-12-12")) }
        assertTrue(roster.exceptionOrNull()!!.message!!.contains("cleartext"))

        // Only 401 here is terminal; 429 and 500 are not, and 409 keeps its status code on the
        // SyncTransportException.
        assertTrue(httpFailure("Sync", 401).terminal)
        assertFalse(httpFailure("Sync", 429).terminal)
        assertFalse(httpFailure("Sync", 500).terminal)
        assertEquals(409, (httpFailure("Sync", 409) as SyncTransportException).statusCode)
    }

    @Test
    fun peerFailuresDropTheSelectionAndUnknownWireStatusesFail() {
        // resolutions counts how often the endpoint resolver runs, and up switches the fake
        // primary's collectedSet between success and failure.
        var resolutions = 0
        var up = true
        val primary = object : PeerClient by failing() {
            override suspend fun heartbeat() = Result.success(true)
            override suspend fun collectedSet() = if (up) Result.success(emptyList<DistributionRecord>()) else Result.failure(IllegalStateException("down"))
        }
        // The resolver always returns one endpoint, and the factory always hands back the same
        // fake primary.
        val client = DiscoveringPeerClient({ resolutions++; listOf(PeerEndpoint("p", 1, "t")) }, { primary })
        // Across one success, three failures and a final success, the resolver runs exactly twice.
        io { client.collectedSet() }
        up = false
        repeat(3) { assertTrue(io { client.collectedSet() }.isFailure) }
        up = true
        io { client.collectedSet() }
        assertEquals(2, resolutions)

        // An unknown wire status, and COLLECTED with a null second field, both fail conversion
        // rather than mapping to a result.
        assertTrue(runCatching { PeerCollectResponseDto("LOST", null).toResult() }.isFailure)
        assertTrue(runCatching { PeerCollectResponseDto("COLLECTED", null).toResult() }.isFailure)
    }

    @Test
    fun primaryRebuildAdoptsNothingWithoutTheBackendAndDurabilityStopsAtTheFirstReplica() {
        // The local store starts with record a in COLLECTED status.
        val store = MemoryStore().apply { upsert(record("a")) }
        fun readback(result: Result<List<DistributionRecord>>) = object : RecordsReadback {
            override suspend fun fetch(query: RecordsQuery) = result
        }
        // When the backend readback fails, rebuild reports Failed.
        val down = readback(Result.failure(IllegalStateException("down")))
        val failed = io { PrimaryRebuildService(down, { emptyList() }, store).rebuild(RecordsQuery(1, 2, "2026-12-12")) }
        assertTrue(failed is RebuildResult.Failed)
        // The backend holds a canceled and b collected, and the only follower fails every call.
        // The rebuild still returns both records, and the local a takes the backend's CANCELED
        // status.
        val backend = readback(Result.success(listOf(record("a", RecordStatus.CANCELED), record("b"))))
        val rebuilt = io { PrimaryRebuildService(backend, { listOf(failing()) }, store).rebuild(RecordsQuery(1, 2, "2026-12-12")) }
        assertEquals(2, (rebuilt as RebuildResult.Rebuilt).records.size)
        assertEquals(RecordStatus.CANCELED, store.findByReceiptHash("a")!!.status)

        val replicatedTo = mutableListOf<String>()
        // Each follower logs its name whenever it is asked to replicate, then succeeds or fails as
        // ok says.
        fun follower(name: String, ok: Boolean) = object : PeerClient by failing() {
            override suspend fun replicate(record: DistributionRecord): Result<Unit> {
                replicatedTo += name
                return if (ok) Result.success(Unit) else Result.failure(IllegalStateException(name))
            }
        }
        var flushed = false
        // x fails, y succeeds and z is never asked, so durability stops at the first follower that
        // accepts the record; the flush callback still runs.
        val durability = PrimaryCollectDurability({ listOf(follower("x", false), follower("y", true), follower("z", true)) }, { flushed = true })
        io { durability.onCollected(record("c")) }
        assertEquals(listOf("x", "y"), replicatedTo)
        assertTrue(flushed)
    }

    @Test
    fun spaRouterServesIndexForRoutesAndFilesByType() {
        // The root path and a client route with a query both go to index.html, while a file path
        // drops its leading slash and keeps its name.
        assertEquals("index.html", SpaRouter.resolve("/"))
        assertEquals("index.html", SpaRouter.resolve("/orders/12?tab=2"))
        assertEquals("assets/app.js", SpaRouter.resolve("/assets/app.js"))
        // The MIME type follows the file extension.
        assertEquals("application/javascript", SpaRouter.mimeTypeOf("assets/app.js"))
        assertEquals("text/html", SpaRouter.mimeTypeOf("index.html"))
    }

    /**
     * Every PeerClient call returns a failure. Fakes delegate to this and override only what a
     * test needs, so an unexpected call fails instead of quietly passing.
     */
    private fun failing(): PeerClient = object : PeerClient {
        private fun <T> no(): Result<T> = Result.failure(IllegalStateException("unreachable"))
        override suspend fun collect(request: CollectRequest) = no<CollectResult>()
        override suspend fun cancel(receiptHash: String) = no<CancelResult>()
        override suspend fun confirm(receiptHash: String) = no<ConfirmResult>()
        override suspend fun collectedSet() = no<List<DistributionRecord>>()
        override suspend fun replicate(record: DistributionRecord) = no<Unit>()
        override suspend fun heartbeat() = no<Boolean>()
    }
}
