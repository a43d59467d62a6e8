package com.selvarix.mealcompanion.sync

/**
 * The scope of one reconcile read-back: a company's records for a meal shift and service date.
 * [counterId] narrows to a single counter; [updatedAfter] is a watermark the caller can pass to
 * pull only newer/changed records.
 */
data class RecordsQuery(
    val companyId: Int,
    val mealShiftId: Int,
    val date: String,
    val counterId: Int? = null,
    val updatedAfter: String? = null,
)
