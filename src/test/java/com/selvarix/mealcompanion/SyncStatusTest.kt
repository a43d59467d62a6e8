/*
 * Drives background sync, node status and the roster preflight through the running service against
 * an in-process backend. Each test starts with start(), which clears data, seeds, launches and
 * loads one shift over the local HTTP port. It then plants records in the record store or the
 * backend and runs sync once, directly or through WorkManager. The outcome is read from the store
 * and from CompanionStatus.state. Key and host changes stop the app, broadcast a new seed, wait
 * until the stored config shows it and launch again.
 */
package com.selvarix.mealcompanion

import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.common.RecordStatus
import com.selvarix.mealcompanion.config.CompanionConfig
import com.selvarix.mealcompanion.service.CompanionNotifications
import com.selvarix.mealcompanion.service.CompanionStatus
import com.selvarix.mealcompanion.service.PreflightVerdict
import com.selvarix.mealcompanion.sync.SyncRunOutcome
import com.selvarix.mealcompanion.sync.SyncWorkRegistry
import com.selvarix.mealcompanion.sync.SyncWorker
import io.ktor.http.HttpMethod
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BackendStandIn

/** Background sync, node status and the roster preflight, through the running service. */
@RunWith(RobolectricTestRunner::class)
class SyncStatusTest {
    private val backend = BackendStandIn("key-" + System.nanoTime()).start()
    private val harness = Harness()
    /**
     * Fetched from ServiceLocator on every use rather than held in a field.
     */
    private val store get() = ServiceLocator.distributionRecordStore(harness.app)

    @After
    fun tearDown() {
        harness.stop()
        backend.stop()
    }

    /**
     * Clears stored data before seeding. The shift loaded here uses company 1, shift 2, counter 3
     * and menu 5, the same values record() writes, so planted records belong to the loaded shift.
     */
    private fun start(feUrl: String = backend.baseUrl + "/meal"): CompanionConfig {
        harness.clearData()
        harness.seedAndLaunch(backend, feUrl = feUrl)
        val config = io { harness.config.load() }
        plainClient.call(
            HttpMethod.Post, "http://127.0.0.1:${config.browserPort}/shift/load", config.localToken,
            """{"companyId":1,"mealShiftId":2,"counterId":3,"menuItemId":5,"date":"$DATE"}""",
        )
        return config
    }

    /**
     * Default device is tablet-x, pendingSync starts true, and canceledAt is set only for
     * CANCELED.
     */
    private fun record(hash: String, employeeId: Long, status: RecordStatus = RecordStatus.COLLECTED, device: String = "tablet-x") =
        DistributionRecord(
            hash, 1, DATE, 2, 3, 5, employeeId, "G-$employeeId", null, 5, status = status,
            collectedAt = Instant.now(), confirmedAt = null,
            canceledAt = if (status == RecordStatus.CANCELED) Instant.now() else null,
            deviceId = device, pendingSync = true,
        )

    @Test
    fun syncWorkerSendsPendingRecordsAndReconcilesTheBackendsRecords() {
        val config = start()
        // A collect through the local port leaves exactly one pending record.
        val collected = plainClient.call(HttpMethod.Post, "http://127.0.0.1:${config.browserPort}/collect", config.localToken, """{"employeeId":104}""")
        assertEquals(200, collected.status)
        assertEquals(1, io { store.pending() }.size)
        // The backend also holds a record from another device that the app has not seen.
        backend.hold(record("remote", 105, device = "tablet-other"))

        SyncWorker.enqueueFastFlush(harness.app)
        // Waits until the unique fast-flush work has a SUCCEEDED run.
        eventually {
            WorkManager.getInstance(harness.app).getWorkInfosForUniqueWork(SyncWorker.FAST_FLUSH_WORK_NAME).get()
                .firstOrNull { it.state == WorkInfo.State.SUCCEEDED }
        }
        // Sending empties the pending set, the remote record is pulled in already synced, and the
        // status shows OK with nothing pending.
        assertTrue(io { store.pending() }.isEmpty())
        assertFalse(io { store.findByReceiptHash("remote") }!!.pendingSync)
        assertEquals(CompanionStatus.Sync.OK, CompanionStatus.state.value.sync)
        assertEquals(0, CompanionStatus.state.value.pending)
    }

    @Test
    fun flushClearsEveryAnsweredRecordKeepsThemOnTransientFailureAndKeepsUnsyncedLocalWork() {
        start()
        // Under the backend's rules, dup matches the kept status and comes back a duplicate. mine
        // takes employee 102's slot, already held by held, and is a conflict. final is COLLECTED
        // against a kept CANCELED and is rejected, while new is accepted.
        backend.hold(record("dup", 101), record("held", 102, device = "tablet-other"), record("final", 103, RecordStatus.CANCELED))
        val sent = listOf(record("new", 104), record("dup", 101), record("mine", 102), record("final", 103))
        io { sent.forEach(store::upsert) }

        // One run counts as SUCCESS and clears every answered record from pending, including the
        // conflict and the rejection.
        assertEquals(SyncRunOutcome.SUCCESS, io { SyncWorkRegistry.runner!!.runOnce() })
        assertTrue(io { store.pending() }.isEmpty())
        assertEquals(2, CompanionStatus.state.value.syncConflicts) // the conflict and the rejection

        // Unsynced local work survives reconcile: the local cancel of "new" is not overwritten.
        val canceledLocally = record("new", 104, RecordStatus.CANCELED)
        io { store.upsert(canceledLocally) }
        // With the backend gone, the run asks for RETRY, and the local cancel of new stays pending
        // and CANCELED.
        backend.stop()
        assertEquals(SyncRunOutcome.RETRY, io { SyncWorkRegistry.runner!!.runOnce() })
        assertEquals(listOf("new"), io { store.pending() }.map { it.receiptHash })
        assertEquals(RecordStatus.CANCELED, io { store.findByReceiptHash("new") }!!.status)
        assertEquals(CompanionStatus.Sync.PENDING, CompanionStatus.state.value.sync)
        assertEquals(1, CompanionStatus.state.value.pending)
    }

    @Test
    fun aKeyThatBecameWrongWarnsInHealthAndStatusAndFailsSyncTerminally() {
        start()
        // The key is changed while the app is stopped, and the relaunch waits until the stored
        // provisioning params carry it.
        harness.stop()
        harness.broadcastSeed("base_url" to backend.baseUrl, "api_key" to "wrong-key", "counter_id" to 3)
        eventually { io { harness.config.loadProvisioningParams() }.takeIf { it.internalApiKey == "wrong-key" } }
        val config = harness.launch()

        // The backend answers the wrong key with 401, which health reports as a preflight WARN
        // with the status in its detail.
        val health = plainClient.call(HttpMethod.Get, "http://127.0.0.1:${config.browserPort}/health", config.localToken)
        assertTrue(health.body, health.body.contains("\"preflight\":\"WARN\""))
        assertTrue(health.body.contains("(401)"))
        assertTrue(CompanionStatus.state.value.line().contains("⚠ Backend rejected the API key (401)"))

        io { store.upsert(record("new", 104)) }
        // Sync with the wrong key ends TERMINAL: sync becomes ERROR, the terminal status is 401
        // and health is ERROR.
        assertEquals(SyncRunOutcome.TERMINAL, io { SyncWorkRegistry.runner!!.runOnce() })
        val state = CompanionStatus.state.value
        assertEquals(CompanionStatus.Sync.ERROR, state.sync)
        assertEquals(401, state.syncTerminalStatus)
        assertEquals(CompanionStatus.Health.ERROR, state.health)
        val notification = shadowOf(harness.app.getSystemService(NotificationManager::class.java))
        // The notification eventually shows the error title and the same line as the status.
        eventually {
            shadowOf(notification.getNotification(CompanionNotifications.NOTIFICATION_ID))
                .takeIf { it.contentTitle == "Meal Companion · Error" && it.contentText == state.line() }
        }
    }

    @Test
    fun preflightWarnsOfAnotherMealAppHostAndPassesMatchingHostsWithAGoodKey() {
        // A front-end host other than the backend's is flagged as an environment mismatch.
        start(feUrl = "http://meal.example/app")
        assertEquals(PreflightVerdict.WARN, CompanionStatus.state.value.preflight)
        assertTrue(CompanionStatus.state.value.preflightDetail!!.startsWith("Environment mismatch"))
        harness.stop()

        // Reseeding the front-end URL onto the backend's host, with the key still correct, turns
        // the preflight OK after relaunch.
        harness.broadcastSeed("fe_url" to backend.baseUrl + "/meal")
        eventually { io { harness.config.load().feUrl }?.takeIf { it.startsWith(backend.baseUrl) } }
        harness.launch()
        assertEquals(PreflightVerdict.OK, CompanionStatus.state.value.preflight)
    }

    private companion object {
        const val DATE = "2026-12-12"
    }
}
