/*
 * Declares storage for distribution records keyed by receipt hash. recordsForStation is built on
 * allRecords and isAtStation, so it sees only active records unless an implementation overrides
 * allRecords.
 */
package com.selvarix.mealcompanion.authority

interface DistributionRecordStore {
    fun upsert(record: DistributionRecord)
    fun findByReceiptHash(receiptHash: String): DistributionRecord?
    fun activeRecords(): List<DistributionRecord>
    /** Every record; defaults to the active records. */
    fun allRecords(): List<DistributionRecord> = activeRecords()
    fun recordsForStation(
        companyId: Int,
        mealDate: String,
        mealShiftId: Int,
        counterId: Int,
        menuItemId: Int
    ): List<DistributionRecord> {
        // Scans every record on each call, keeping allRecords order.
        return allRecords().filter {
            it.isAtStation(
                companyId = companyId,
                mealDate = mealDate,
                mealShiftId = mealShiftId,
                counterId = counterId,
                menuItemId = menuItemId,
            )
        }
    }
    fun delete(receiptHash: String)
}
