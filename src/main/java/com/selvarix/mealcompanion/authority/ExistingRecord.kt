package com.selvarix.mealcompanion.authority

import com.selvarix.mealcompanion.common.RecordStatus
import java.time.Instant

/** Stored state of a record, as seen by the state machine. */
data class ExistingRecord(
    val status: RecordStatus,
    val canceledAt: Instant?
)
