package com.selvarix.mealcompanion.persistence

import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.DistributionRecordStore
import com.selvarix.mealcompanion.common.RecordStatus
import com.selvarix.mealcompanion.data.DistributionRecordDao
import com.selvarix.mealcompanion.data.DistributionRecordEntity
import com.selvarix.mealcompanion.sync.SyncRecordStore
import java.time.Instant

/**
 * Room-backed [DistributionRecordStore] + [SyncRecordStore]. The record status is stored by its
 * enum name and timestamps as epoch milliseconds.
 */
class RoomDistributionRecordStore(
    private val dao: DistributionRecordDao,
) : DistributionRecordStore, SyncRecordStore {

    /**
     * Every field is converted before the write, pendingSync included, so a field added to
     * DistributionRecord but missing from toEntity is silently not persisted.
     */
    override fun upsert(record: DistributionRecord) = dao.upsert(record.toEntity())

    /**
     * A missing row yields null without mapping.
     */
    override fun findByReceiptHash(receiptHash: String): DistributionRecord? =
        dao.findByReceiptHash(receiptHash)?.toDomain()

    override fun delete(receiptHash: String) = dao.deleteByReceiptHash(receiptHash)

    /**
     * Which rows count as active is decided entirely by the DAO query.
     */
    override fun activeRecords(): List<DistributionRecord> =
        dao.activeRecords().map { it.toDomain() }

    override fun allRecords(): List<DistributionRecord> = dao.all().map { it.toDomain() }

    /**
     * All five station keys are passed to the DAO for filtering, and results keep the DAO's row
     * order.
     */
    override fun recordsForStation(
        companyId: Int,
        mealDate: String,
        mealShiftId: Int,
        counterId: Int,
        menuItemId: Int,
    ): List<DistributionRecord> =
        dao.recordsForStation(companyId, mealDate, mealShiftId, counterId, menuItemId)
            .map { it.toDomain() }

    /**
     * Rows are selected by the DAO's sync query, not filtered here.
     */
    override fun pending(): List<DistributionRecord> = dao.pendingSync().map { it.toDomain() }

    /** Clears all persisted records. */
    fun deleteAll() = dao.deleteAll()

    /**
     * toEpochMilli drops sub-millisecond precision, so an Instant with nanoseconds will not
     * compare equal after a round trip; null confirmedAt and canceledAt become null columns.
     */
    private fun DistributionRecord.toEntity() = DistributionRecordEntity(
        receiptHash = receiptHash,
        companyId = companyId,
        mealDate = mealDate,
        mealShiftId = mealShiftId,
        counterId = counterId,
        menuItemId = menuItemId,
        employeeId = employeeId,
        globalEmployeeCode = globalEmployeeCode,
        rfidSnapshot = rfidSnapshot,
        orderedMenuItemId = orderedMenuItemId,
        orderType = orderType,
        employeeName = employeeName,
        avatarLink = avatarLink,
        internalEmployeeCode = internalEmployeeCode,
        status = status.name,
        collectedAtEpochMs = collectedAt.toEpochMilli(),
        confirmedAtEpochMs = confirmedAt?.toEpochMilli(),
        canceledAtEpochMs = canceledAt?.toEpochMilli(),
        deviceId = deviceId,
        pendingSync = pendingSync,
    )

    /**
     * RecordStatus.valueOf throws if a stored name matches no constant, for example after an enum
     * rename; a column of 1000 becomes one second after the epoch.
     */
    private fun DistributionRecordEntity.toDomain() = DistributionRecord(
        receiptHash = receiptHash,
        companyId = companyId,
        mealDate = mealDate,
        mealShiftId = mealShiftId,
        counterId = counterId,
        menuItemId = menuItemId,
        employeeId = employeeId,
        globalEmployeeCode = globalEmployeeCode,
        rfidSnapshot = rfidSnapshot,
        orderedMenuItemId = orderedMenuItemId,
        orderType = orderType,
        employeeName = employeeName,
        avatarLink = avatarLink,
        internalEmployeeCode = internalEmployeeCode,
        status = RecordStatus.valueOf(status),
        collectedAt = Instant.ofEpochMilli(collectedAtEpochMs),
        confirmedAt = confirmedAtEpochMs?.let { Instant.ofEpochMilli(it) },
        canceledAt = canceledAtEpochMs?.let { Instant.ofEpochMilli(it) },
        deviceId = deviceId,
        pendingSync = pendingSync,
    )
}
