package com.selvarix.mealcompanion.sync

/** Hands the sync runner to the framework-constructed [SyncWorker]. */
object SyncWorkRegistry {
    /**
     * Written and read from different threads; volatile makes a newly set runner visible to the
     * worker.
     */
    @Volatile
    var runner: SyncRunner? = null
}
