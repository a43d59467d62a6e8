package com.selvarix.mealcompanion.authority

import com.selvarix.mealcompanion.common.RecordStatus
import java.time.Instant

/** An incoming peer sync event reduced to a pure lifecycle input. */
data class IncomingEvent(
    val event: RecordStatus,
    val canceledAt: Instant?,
)
