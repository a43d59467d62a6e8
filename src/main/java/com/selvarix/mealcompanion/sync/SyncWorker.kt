package com.selvarix.mealcompanion.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/**
 * Runs one sync pass through the runner registered in [SyncWorkRegistry] and maps its outcome to
 * a WorkManager result. The network constraint keeps the worker from running while offline;
 * [SyncRunOutcome.RETRY] lets WorkManager back off and try again.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // No runner registered yet: report success so WorkManager neither retries nor marks this
        // run failed.
        val runner = SyncWorkRegistry.runner ?: return Result.success()
        // The when is exhaustive over the outcomes, so adding an outcome fails compilation until
        // it is mapped here.
        return when (runner.runOnce()) {
            SyncRunOutcome.SUCCESS -> Result.success()
            SyncRunOutcome.RETRY -> Result.retry()
            // Failure ends this request with no retry; the periodic work still runs on its next
            // interval.
            SyncRunOutcome.TERMINAL -> Result.failure()
        }
    }

    companion object {
        /**
         * Unique work names; changing one leaves work already enqueued under the old name still
         * scheduled.
         */
        const val PERIODIC_WORK_NAME = "meal-sync-periodic"
        const val FAST_FLUSH_WORK_NAME = "meal-sync-fast-flush"

        /**
         * Schedules the periodic sync tick. An already scheduled periodic sync is kept as is.
         */
        fun schedulePeriodic(context: Context) {
            val request = PeriodicWorkRequestBuilder<SyncWorker>(
                PERIODIC_INTERVAL_MINUTES,
                TimeUnit.MINUTES,
            )
                .setConstraints(networkConstraint)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_SECONDS, TimeUnit.SECONDS)
                .build()
            // KEEP leaves an existing schedule untouched, so calling this on every start does not
            // reset the interval.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }

        /**
         * Enqueues a one-shot sync run. Uses unique work, so a newer request replaces a pending one.
         */
        fun enqueueFastFlush(context: Context) {
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(networkConstraint)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_SECONDS, TimeUnit.SECONDS)
                .build()
            // REPLACE cancels a pending or running flush with this name and starts the new
            // request.
            WorkManager.getInstance(context).enqueueUniqueWork(
                FAST_FLUSH_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }

        /**
         * Fifteen minutes is the smallest interval WorkManager allows for periodic work.
         */
        private const val PERIODIC_INTERVAL_MINUTES = 15L
        /**
         * Exponential backoff from 30 seconds: retries wait about 30 s, 60 s, 120 s, and so on.
         */
        private const val BACKOFF_SECONDS = 30L

        private val networkConstraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }
}
