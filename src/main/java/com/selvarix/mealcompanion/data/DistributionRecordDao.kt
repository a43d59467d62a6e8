package com.selvarix.mealcompanion.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

/** Blocking data access for the distribution_record table; see DistributionRecordDao_Impl. */
@Dao
interface DistributionRecordDao {
    /**
     * Inserts, or updates the existing row in place when the receiptHash is already stored.
     */
    @Upsert
    fun upsert(record: DistributionRecordEntity)

    @Query("SELECT * FROM distribution_record WHERE receiptHash = :receiptHash LIMIT 1")
    fun findByReceiptHash(receiptHash: String): DistributionRecordEntity?

    @Query("SELECT * FROM distribution_record WHERE canceledAtEpochMs IS NULL")
    fun activeRecords(): List<DistributionRecordEntity>

    /**
     * pendingSync is stored as an integer, so true is matched as 1.
     */
    @Query("SELECT * FROM distribution_record WHERE pendingSync = 1")
    fun pendingSync(): List<DistributionRecordEntity>

    @Query(
        "SELECT * FROM distribution_record WHERE companyId = :companyId AND mealDate = :mealDate " +
            "AND mealShiftId = :mealShiftId AND counterId = :counterId AND menuItemId = :menuItemId",
    )
    /**
     * All five columns must match; one differing id gives an empty list.
     */
    fun recordsForStation(
        companyId: Int,
        mealDate: String,
        mealShiftId: Int,
        counterId: Int,
        menuItemId: Int,
    ): List<DistributionRecordEntity>

    @Query("SELECT * FROM distribution_record")
    fun all(): List<DistributionRecordEntity>

    @Query("DELETE FROM distribution_record WHERE receiptHash = :receiptHash")
    fun deleteByReceiptHash(receiptHash: String)

    @Query("DELETE FROM distribution_record")
    fun deleteAll()
}
