package com.selvarix.mealcompanion

import android.app.Application
import androidx.work.Configuration

/**
 * The application. WorkManager initialises on demand from the configuration given here, since
 * SyncWorker is enqueued from the foreground service.
 */
class CompanionApplication : Application(), Configuration.Provider {
    /**
     * A fresh default configuration on every read, with no custom worker factory or executor set.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
