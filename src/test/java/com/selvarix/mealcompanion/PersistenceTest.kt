/*
 * Exercises the real CompanionDatabase, opened through DatabaseKeyProvider on the Robolectric
 * application, through three of its users: the config repository, the roster DAO and the
 * Room-backed distribution record store. Each test runs its suspend calls in runBlocking on
 * Dispatchers.IO. The database is opened per test instance and closed after every test.
 */
package com.selvarix.mealcompanion

import org.robolectric.RuntimeEnvironment
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.common.RecordStatus
import com.selvarix.mealcompanion.config.ConfigRepository
import com.selvarix.mealcompanion.config.ProvisioningParams
import com.selvarix.mealcompanion.data.CompanionDatabase
import com.selvarix.mealcompanion.data.DatabaseKeyProvider
import com.selvarix.mealcompanion.data.RosterEmployeeEntity
import com.selvarix.mealcompanion.persistence.RoomDistributionRecordStore
import com.selvarix.mealcompanion.common.CompanionRole
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Room database that every job rests on, through the real CompanionDatabase. */
@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Opened once per test instance; close releases it after each test.
     */
    private val db = CompanionDatabase.get(context, DatabaseKeyProvider(context))

    @After
    fun close() = db.close()

    @Test
    fun configRepositoryKeepsProvisioningAndConsumesTheRebuildFlagOnce() = runBlocking(Dispatchers.IO) {
        val repo = ConfigRepository(db.configDao())
        // A fresh database is not provisioned.
        assertFalse(repo.load().isProvisioned)
        repo.setProvisioningParams(ProvisioningParams("http://127.0.0.1:9", "key", 3, null))
        // Device id, tokens, certificate, key and a 1500 ms time offset are stored, then read back
        // below.
        repo.saveProvisioning("tablet-1", "local", "lan", "cert", "pem", 1500L)

        val config = repo.load()
        assertTrue(config.isProvisioned)
        assertEquals("tablet-1", config.deviceId)
        assertEquals(1500L, config.timeOffsetMillis)
        assertEquals(ProvisioningParams("http://127.0.0.1:9", "key", 3, null), repo.loadProvisioningParams())

        // The rebuild flag is false until a redesignation sets it, true on the first read after
        // it, and false again on the next.
        assertFalse(repo.consumePendingPrimaryRebuild())
        repo.applyRedesignation(CompanionRole.PRIMARY)
        assertTrue(repo.consumePendingPrimaryRebuild())
        assertFalse(repo.consumePendingPrimaryRebuild())
        assertEquals(CompanionRole.PRIMARY, repo.load().role)
    }

    @Test
    fun rosterReplaceAllKeepsBothOrdersOfOneEmployee() = runBlocking(Dispatchers.IO) {
        val dao = db.rosterDao()
        // The second replaceAll drops employee 2 but keeps both order rows of employee 1.
        dao.replaceAll(listOf(row(1, "OT", "G-1"), row(1, "NORMAL_SHIFT", "G-1"), row(2, "NORMAL_SHIFT", "G-2")))
        dao.replaceAll(listOf(row(1, "OT", "G-1"), row(1, "NORMAL_SHIFT", "G-1")))

        // Rows were inserted OT first yet come back NORMAL_SHIFT then OT, so both queries return
        // rows in order-type order.
        assertEquals(listOf("NORMAL_SHIFT", "OT"), dao.findByScan("G-1").map { it.orderType })
        assertEquals(listOf("NORMAL_SHIFT", "OT"), dao.findById(1).map { it.orderType })
        assertTrue(dao.findByScan("G-2").isEmpty())
        // Two rows remain: employee 1's two orders.
        assertEquals(2, dao.count())
    }

    @Test
    fun recordStoreUpsertsFindsPendingAndScopesToStation() = runBlocking(Dispatchers.IO) {
        val store = RoomDistributionRecordStore(db.distributionRecordDao())
        // r1 is pending on counter 1, and r2 is synced on counter 2.
        val here = record("r1", counterId = 1, pendingSync = true)
        store.upsert(here)
        store.upsert(record("r2", counterId = 2, pendingSync = false))
        assertEquals(here, store.findByReceiptHash("r1"))
        assertNull(store.findByReceiptHash("missing"))

        // Upserting the same hash replaces r1 with a synced, cancelled version, so nothing is
        // pending.
        store.upsert(here.copy(pendingSync = false, canceledAt = Instant.ofEpochMilli(2_000), status = RecordStatus.CANCELED))
        assertTrue(store.pending().isEmpty())
        // The cancelled r1 drops out of activeRecords, and only r2 is left.
        assertEquals(listOf("r2"), store.activeRecords().map { it.receiptHash })
        // The arguments repeat company 7, shift 5, counter 1 and menu item 9 from the record
        // helper; r1 is still returned though cancelled, while r2 is on counter 2 and is not.
        assertEquals(listOf("r1"), store.recordsForStation(7, "2026-12-12", 5, 1, 9).map { it.receiptHash })
    }

    /**
     * Every row is VALID with ordered menu item 9; only employee, order type and global code vary.
     */
    private fun row(id: Long, orderType: String, code: String) = RosterEmployeeEntity(
        employeeId = id, orderType = orderType, internalEmployeeCode = null, globalEmployeeCode = code,
        rfidCode = null, qrToken = null, orderedMenuItemId = 9, orderedMenuItemName = null,
        employeeName = "E$id", avatarLink = null, validity = "VALID", invalidReason = null,
    )

    /**
     * Fixed station fields with collectedAt at 1000 ms; only hash, counter and pending flag vary.
     */
    private fun record(hash: String, counterId: Int, pendingSync: Boolean) = DistributionRecord(
        receiptHash = hash, companyId = 7, mealDate = "2026-12-12", mealShiftId = 5, counterId = counterId,
        menuItemId = 9, employeeId = 1, globalEmployeeCode = "G-1", rfidSnapshot = null, orderedMenuItemId = 9,
        status = RecordStatus.COLLECTED, collectedAt = Instant.ofEpochMilli(1_000), confirmedAt = null,
        canceledAt = null, deviceId = "tablet-1", pendingSync = pendingSync,
    )
}
