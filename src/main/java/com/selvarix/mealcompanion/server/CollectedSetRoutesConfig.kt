package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.authority.DistributionRecord
import java.time.Instant

/**
 * Dependencies for the collected-set routes.
 *
 * [provider] supplies the distribution records; [now] supplies the current time.
 */
class CollectedSetRoutesConfig(
    val provider: suspend () -> List<DistributionRecord>,
    val now: () -> Instant,
)
