/*
 * Drives the debug SEED broadcast through three cases in one test and checks what reaches the
 * config repository each time. A broadcast without api_key and counter_id writes nothing, one with
 * only fe_url stores that URL without provisioning, and a full one (sent by Harness.seedAndLaunch)
 * provisions and launches the app. The last step polls the receiver's log tag for the line that
 * carries the local token the service stored.
 */
package com.selvarix.mealcompanion

import com.selvarix.mealcompanion.config.ProvisioningParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class DebugSeedTest {
    /**
     * A fresh key per instance from nanoTime, started at construction and stopped in tearDown.
     */
    private val backend = BackendStandIn("key-" + System.nanoTime()).start()
    private val harness = Harness()

    @After
    fun tearDown() {
        harness.stop()
        backend.stop()
    }

    @Test
    fun seedRefusesMissingFieldsWritesFeUrlAloneOrProvisioningAndLogsTheTokens() {
        // Missing api_key and counter_id: refused, nothing written (not even fe_url).
        harness.broadcastSeed("base_url" to backend.baseUrl, "fe_url" to "http://127.0.0.1/refused")
        // No polling here: broadcastSeed already idled the main looper, and a refused seed has
        // nothing to wait for.
        assertNull(io { harness.config.load().feUrl })
        assertFalse(io { harness.config.loadProvisioningParams().isConfigured })

        // Mode B: fe_url only.
        harness.broadcastSeed("fe_url" to "http://127.0.0.1/b")
        // Repeats the read, idling the main looper every 50 ms for up to 20 s, until the stored
        // URL ends in /b.
        eventually { io { harness.config.load().feUrl }?.takeIf { it.endsWith("/b") } }
        assertFalse(io { harness.config.loadProvisioningParams().isConfigured })

        // Mode A: provisioning params and fe_url; the tokens are logged once the service provisioned.
        harness.seedAndLaunch(backend, counterId = 4, feUrl = "http://127.0.0.1/a")
        // counterId 4 overrides seedAndLaunch's default of 3.
        assertEquals(ProvisioningParams(backend.baseUrl, backend.apiKey, 4, null), io { harness.config.loadProvisioningParams() })
        assertEquals("http://127.0.0.1/a", io { harness.config.load().feUrl })
        // The !! fails the test if provisioning left no local token.
        val token = io { harness.config.load().localToken }!!
        // The log message is matched exactly, em dash included, and polled for up to 5 s.
        eventually(timeoutMs = 5_000) {
            ShadowLog.getLogsForTag("DebugSeedReceiver").firstOrNull { it.msg == "PROVISIONED — localToken=$token" }
        }
    }
}
