/*
 * Turns a CompanionStatus snapshot into the ongoing service notification and posts it. Call
 * ensureChannel before build or update, because the builder targets CHANNEL_ID. update rebuilds
 * from a fresh snapshot and posts under the fixed NOTIFICATION_ID, so each call replaces the shown
 * notification in place.
 */
package com.selvarix.mealcompanion.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * The ongoing service notification. Kept tiny and quiet: one channel,
 * low importance, and a stock system icon chosen by the
 * [CompanionStatus] snapshot's health.
 */
object CompanionNotifications {
    const val CHANNEL_ID = "meal_companion_service"
    const val NOTIFICATION_ID = 1001

    /**
     * Registering an existing channel id again does not fail, so repeated calls are harmless.
     */
    fun ensureChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Meal Companion Service",
            NotificationManager.IMPORTANCE_LOW,
        ).apply { description = "Keeps the local meal node reachable." }
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(channel)
    }

    fun build(context: Context, snapshot: CompanionStatus.Snapshot): Notification =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(titleFor(snapshot.health))
            .setContentText(snapshot.line())
            .setSmallIcon(iconFor(snapshot.health))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

    fun update(context: Context, snapshot: CompanionStatus.Snapshot) {
        context.getSystemService(NotificationManager::class.java)
            ?.notify(NOTIFICATION_ID, build(context, snapshot))
    }

    /**
     * Since the when has no else branch, adding a Health value breaks compilation until titleFor
     * and iconFor both handle it.
     */
    private fun titleFor(health: CompanionStatus.Health): String = when (health) {
        CompanionStatus.Health.OK -> "Meal Companion · OK"
        CompanionStatus.Health.WARN -> "Meal Companion · Attention"
        CompanionStatus.Health.ERROR -> "Meal Companion · Error"
    }

    private fun iconFor(health: CompanionStatus.Health): Int = when (health) {
        CompanionStatus.Health.OK -> android.R.drawable.stat_sys_data_bluetooth
        // WARN and ERROR share one icon, so only the title tells them apart.
        CompanionStatus.Health.WARN,
        CompanionStatus.Health.ERROR -> android.R.drawable.stat_notify_error
    }
}
