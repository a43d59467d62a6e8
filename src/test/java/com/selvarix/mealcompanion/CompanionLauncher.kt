package com.selvarix.mealcompanion

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.BackendStandIn

/**
 * Starts the app for a person to try, doing adb's part and no more: it starts the backend
 * stand-in, sends the SEED broadcast, launches MainActivity in Robolectric, keeps the main looper
 * turning and serves for -Dlauncher.seconds (default 300). Not part of the default test run:
 *
 *     mvn -B test -Dtest=CompanionLauncher -Dlauncher.seconds=300
 */
@RunWith(RobolectricTestRunner::class)
class CompanionLauncher {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val backend = BackendStandIn("launcher-" + System.nanoTime()).start()
        val harness = Harness()
        harness.seedAndLaunch(backend)
        val config = io { harness.config.load() }
        println(
            """
            |Meal companion is serving. Backend stand-in: ${backend.baseUrl} (api key ${backend.apiKey})
            |  curl -H 'X-Meal-Companion-Token: ${config.localToken}' http://127.0.0.1:${config.browserPort}/health
            |  curl -X POST -H 'X-Meal-Companion-Token: ${config.localToken}' -H 'Content-Type: application/json' \
            |    -d '{"companyId":1,"mealShiftId":2,"counterId":3,"menuItemId":5,"date":"2026-12-12"}' \
            |    http://127.0.0.1:${config.browserPort}/shift/load
            """.trimMargin(),
        )
        val end = System.currentTimeMillis() + System.getProperty("launcher.seconds", "300").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        harness.stop()
        backend.stop()
    }
}
