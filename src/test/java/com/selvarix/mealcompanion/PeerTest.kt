/*
 * Runs a Primary node, which is the service Harness launches with its role set to PRIMARY, beside
 * a second CompanionServer in the same JVM acting as Follower or peer. startPrimary clears data,
 * seeds, launches and loads a shift on the Primary's local API. Extra servers are collected in
 * servers and stopped in tearDown before the harness and the backend. The tests cover the LAN peer
 * API over TLS pinned to the Primary's certificate, NSD re-registration, forwarding and
 * reachability, replication to Followers with a fast sync, and the rebuild on promotion.
 */
package com.selvarix.mealcompanion

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.room.Room
import androidx.work.WorkManager
import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.CounterAuthority
import com.selvarix.mealcompanion.authority.OrderCandidate
import com.selvarix.mealcompanion.common.CompanionRole
import com.selvarix.mealcompanion.common.RecordStatus
import com.selvarix.mealcompanion.config.CompanionConfig
import com.selvarix.mealcompanion.data.CompanionDatabase
import com.selvarix.mealcompanion.peer.HeartbeatMonitor
import com.selvarix.mealcompanion.peer.KtorPeerClient
import com.selvarix.mealcompanion.peer.LocalPeerNode
import com.selvarix.mealcompanion.peer.PeerEndpoint
import com.selvarix.mealcompanion.peer.PeerReachability
import com.selvarix.mealcompanion.peer.PinnedTrust
import com.selvarix.mealcompanion.peer.discovery.NsdPrimaryAdvertiser
import com.selvarix.mealcompanion.persistence.RoomDistributionRecordStore
import com.selvarix.mealcompanion.server.CompanionRuntime
import com.selvarix.mealcompanion.server.CompanionServer
import com.selvarix.mealcompanion.server.SelfSignedTlsMaterial
import com.selvarix.mealcompanion.service.CompanionStatus
import com.selvarix.mealcompanion.sync.SyncWorker
import io.ktor.http.HttpMethod
import java.time.Clock
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BackendStandIn

/** Primary, Follower and the LAN peer API, with the service as one node and a second runtime beside it. */
@RunWith(RobolectricTestRunner::class)
class PeerTest {
    private val backend = BackendStandIn("key-" + System.nanoTime()).start()
    private val harness = Harness()
    /**
     * Holds every extra server started by serve, so tearDown can stop them.
     */
    private val servers = mutableListOf<CompanionServer>()

    @After
    fun tearDown() {
        servers.forEach { it.stop() }
        harness.stop()
        backend.stop()
    }

    private fun startPrimary(): CompanionConfig {
        harness.clearData()
        // The role is set in the beforeLaunch hook, after provisioning is stored and before the
        // service starts, so the node comes up as PRIMARY.
        harness.seedAndLaunch(backend) { harness.config.setRole(CompanionRole.PRIMARY) }
        val config = io { harness.config.load() }
        // Same station body as LocalApiTest's shift load: company 1, shift 2, counter 3, menu item
        // 5.
        local(config, "/shift/load", """{"companyId":1,"mealShiftId":2,"counterId":3,"menuItemId":5,"date":"$DATE"}""")
        return config
    }

    /**
     * GET when there is no body, POST otherwise, always with the node's local token.
     */
    private fun local(config: CompanionConfig, path: String, json: String? = null) = plainClient.call(
        if (json == null) HttpMethod.Get else HttpMethod.Post,
        "http://127.0.0.1:${config.browserPort}$path", config.localToken, json,
    )

    private fun serve(config: CompanionConfig, runtime: CompanionRuntime) {
        // The server is started on the spot and its start must succeed.
        servers += CompanionServer(config, runtime).also { assertTrue(it.start().isSuccess) }
    }

    /**
     * The leading values repeat the shift body's numbers in the same order; the scan code is G-
     * plus the id, with one NORMAL_SHIFT candidate for menu item 5.
     */
    private fun request(employeeId: Long) =
        CollectRequest(1, DATE, 2, 3, 5, employeeId, "G-$employeeId", null, listOf(OrderCandidate("NORMAL_SHIFT", 5)))

    @Test
    fun lanPeerApiAnswersFromThePrimaryAuthority() {
        val config = startPrimary()
        // Trusts only the Primary's own certificate; the !! needs the Primary provisioning to have
        // produced one.
        val lan = PinnedTrust.client(config.tlsCertPem!!)
        // Reaches the Primary's LAN port with its LAN token, using the pinned client.
        val peer = KtorPeerClient(PeerEndpoint("127.0.0.1", config.lanPort, config.lanToken!!), clientProvider = { lan })

        // A heartbeat succeeds and registers the caller as the one follower in CompanionStatus.
        assertEquals(true, io { peer.heartbeat() }.getOrThrow())
        assertEquals(1, CompanionStatus.state.value.followers.size)

        // The sequence runs collect, repeat collect, confirm, then cancel after confirm (refused
        // as AlreadyConfirmed); a second slot for 105 is collected and cancelled.
        val collected = io { peer.collect(request(104)) }.getOrThrow() as CollectResult.Collected
        assertTrue(io { peer.collect(request(104)) }.getOrThrow() is CollectResult.AlreadyReceived)
        assertTrue(io { peer.confirm(collected.record.receiptHash) }.getOrThrow() is ConfirmResult.Confirmed)
        assertTrue(io { peer.cancel(collected.record.receiptHash) }.getOrThrow() is CancelResult.AlreadyConfirmed)
        val other = io { peer.collect(request(105)) }.getOrThrow() as CollectResult.Collected
        assertTrue(io { peer.cancel(other.record.receiptHash) }.getOrThrow() is CancelResult.Canceled)
        // Only 104's receipt is listed; the cancelled 105 does not appear.
        assertEquals(listOf(collected.record.receiptHash), io { peer.collectedSet() }.getOrThrow().map { it.receiptHash })

        // A copy under a new hash and employee 106, replicated to the Primary and then found in
        // its store.
        val replica = collected.record.copy(receiptHash = "replica", employeeId = 106)
        io { peer.replicate(replica) }.getOrThrow()
        assertNotNull(io { ServiceLocator.distributionRecordStore(harness.app).findByReceiptHash("replica") })

        val lanUrl = "https://127.0.0.1:${config.lanPort}"
        // A wrong token is refused with 401, and /roster is not served on the LAN port.
        assertEquals(401, lan.call(HttpMethod.Get, "$lanUrl/peer/heartbeat", "wrong").status)
        assertEquals(404, lan.call(HttpMethod.Get, "$lanUrl/roster", config.lanToken).status)
        // The peer route is not served on the browser port either, even with the local token.
        assertEquals(404, plainClient.call(HttpMethod.Get, "http://127.0.0.1:${config.browserPort}/peer/heartbeat", config.localToken).status)
    }

    @Test
    fun primaryAdvertisesAgainAfterARegistrationFailed() {
        // Robolectric's shadow of NsdManager exposes the registration listener so a failure can be
        // injected.
        val nsd = shadowOf(harness.app.getSystemService(NsdManager::class.java))
        // The shadow finds the listener by this info, so the advertiser must register under
        // exactly this name and type.
        val info = NsdServiceInfo().apply { serviceName = "meal-3-d1"; serviceType = "_meal-companion._tcp" }
        val advertiser = NsdPrimaryAdvertiser(harness.app)
        advertiser.start(3, 1, "d1", "PRIMARY", 8766)
        val failed = nsd.getRegistrationListener(info)!!
        // Reports a registration failure to the advertiser's own listener.
        failed.onRegistrationFailed(info, NsdManager.FAILURE_INTERNAL_ERROR)

        advertiser.start(3, 1, "d1", "PRIMARY", 8766)
        // The second start registered a new listener instead of keeping the failed one.
        assertNotSame(failed, nsd.getRegistrationListener(info))
        advertiser.stop()
    }

    @Test
    fun followerForwardsToThePrimaryPinsItsCertificateAndReportsItUnreachable() {
        val primary = startPrimary()
        // The Follower: no LAN listener of its own, the Primary at the static primary IP.
        val follower = primary.copy(
            role = CompanionRole.FOLLOWER, browserPort = freePort(), primaryIp = "127.0.0.1",
            primaryCertPem = null, tlsCertPem = null, tlsKeyPem = null,
        )
        // Its runtime comes from ServiceLocator for the Follower config, on the same app and
        // database as the Primary.
        serve(follower, io { ServiceLocator.companionRuntime(harness.app, follower) })

        val collected = local(follower, "/collect", """{"employeeId":104}""")
        assertEquals(200, collected.status)
        assertTrue(collected.body.contains("COLLECTED"))
        // After the first forwarded call, the Follower has stored the Primary's certificate as
        // primaryCertPem.
        assertEquals(primary.tlsCertPem, eventually { io { harness.config.load().primaryCertPem } })
        // The receipt hash is taken from the raw body with a regex rather than parsed as JSON.
        val receipt = Regex("\"receiptHash\":\"([^\"]+)\"").find(collected.body)!!.groupValues[1]
        // The forwarded collect is recorded in the shared store under the returned receipt.
        assertNotNull(io { ServiceLocator.distributionRecordStore(harness.app).findByReceiptHash(receipt) })
        assertTrue(local(follower, "/collected-set").body.contains(receipt))
        assertTrue(local(follower, "/cancel", """{"receiptHash":"$receipt"}""").body.contains("CANCELED"))

        // followerPeerClient is set once the Follower runtime is built; the !! fails if it is
        // missing.
        val monitor = HeartbeatMonitor(ServiceLocator.followerPeerClient!!)
        io { monitor.probeOnce() }
        assertEquals(PeerReachability.REACHABLE, monitor.reachability.value)

        // Stopping the harness destroys the Primary's service, so forwarding gets 503
        // PRIMARY_UNREACHABLE and the probe turns UNREACHABLE.
        harness.stop()
        val down = local(follower, "/collect", """{"employeeId":105}""")
        assertEquals(503, down.status)
        assertTrue(down.body.contains("PRIMARY_UNREACHABLE"))
        io { monitor.probeOnce() }
        assertEquals(PeerReachability.UNREACHABLE, monitor.reachability.value)
    }

    @Test
    fun primaryReplicatesEachCollectToItsFollowersThenAsksForAFastSync() {
        // The Follower's node keeps its own store, served over TLS on its own LAN port.
        val followerDb = Room.databaseBuilder(harness.app, CompanionDatabase::class.java, "follower.db").build()
        val followerStore = RoomDistributionRecordStore(followerDb.distributionRecordDao())
        val tls = SelfSignedTlsMaterial.generate("tablet-f")
        // Two free ports, role SOLO, and f-lan as the LAN token that the endpoint below uses.
        val follower = CompanionConfig(freePort(), freePort(), CompanionRole.SOLO, "tablet-f", null, "f-local", "f-lan", tls.certPem, tls.keyPem, 0L)
        // The runtime parts are reused, and only the peer node is swapped for one over
        // followerStore, so replicated records land in follower.db.
        val parts = io { ServiceLocator.companionRuntime(harness.app, follower) }
        val node = io { LocalPeerNode(CounterAuthority.create(followerStore, "tablet-f", Clock.systemUTC(), 0L), followerStore) }
        serve(follower, CompanionRuntime(parts.rosterService, parts.collectConfig, parts.collectedSetConfig, parts.stationConfig, parts.shiftConfig, node))
        // The Follower endpoint and certificate are registered before the Primary starts, so its
        // first collect replicates there.
        ServiceLocator.setPrimaryFollowerEndpoints(listOf(PeerEndpoint("127.0.0.1", follower.lanPort, "f-lan")), tls.certPem)

        val primary = startPrimary()
        val collected = local(primary, "/collect", """{"employeeId":104}""")
        val receipt = Regex("\"receiptHash\":\"([^\"]+)\"").find(collected.body)!!.groupValues[1]
        // The Follower's store holds 104's record as soon as the Primary's collect returns.
        assertEquals(104L, io { followerStore.findByReceiptHash(receipt) }?.employeeId)
        // The collect also enqueued the unique fast-flush work.
        assertTrue(WorkManager.getInstance(harness.app).getWorkInfosForUniqueWork(SyncWorker.FAST_FLUSH_WORK_NAME).get().isNotEmpty())
        // ServiceLocator outlives this test, so the follower list is emptied before the Follower
        // database closes.
        ServiceLocator.setPrimaryFollowersProvider { emptyList() }
        followerDb.close()
    }

    @Test
    fun promotionRebuildsTheCollectedSetFromTheBackendBeforeServing() {
        // The returned ports and token are reused after the relaunch below, so redesignation and
        // relaunch must keep them.
        val solo = startPrimary()
        harness.stop()
        // While the node is down, the backend gains a collect for 104 from another device.
        backend.hold(
            DistributionRecord(
                "held", 1, DATE, 2, 3, 5, 104, "G-104", null, 5, status = RecordStatus.COLLECTED,
                collectedAt = Instant.now(), confirmedAt = null, canceledAt = null, deviceId = "tablet-old-primary", pendingSync = false,
            ),
        )
        // Sets the role and the pending rebuild flag that PersistenceTest shows
        // consumePendingPrimaryRebuild returning once.
        io { harness.config.applyRedesignation(CompanionRole.PRIMARY) }
        harness.launch()

        // The rebuilt collected set already holds the backend's record, so 104 is refused with 409
        // and the held receipt.
        val refused = local(solo, "/collect", """{"employeeId":104}""")
        assertEquals(409, refused.status)
        assertTrue(refused.body, refused.body.contains("\"receiptHash\":\"held\""))
    }

    private companion object {
        /**
         * The meal date for every shift load and collect request in these tests.
         */
        const val DATE = "2026-12-12"
    }
}
