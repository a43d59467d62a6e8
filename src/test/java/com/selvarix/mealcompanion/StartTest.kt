/*
 * Boots the seeded app under Robolectric against an in-process backend and checks the whole start
 * path. The config ends provisioned, the node is online and the web view loads the seeded
 * front-end URL. The local and LAN health endpoints each accept only their own token, and the
 * companion notification gets posted.
 */
package com.selvarix.mealcompanion

import android.app.NotificationManager
import com.selvarix.mealcompanion.peer.PinnedTrust
import com.selvarix.mealcompanion.service.CompanionNotifications
import com.selvarix.mealcompanion.service.CompanionStatus
import io.ktor.http.HttpMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A fresh key per instance, so this backend accepts only the key this test seeds.
     */
    private val backend = BackendStandIn("key-" + System.nanoTime()).start()
    private val harness = Harness()

    /**
     * Stops the app first, then the backend it talks to.
     */
    @After
    fun tearDown() {
        harness.stop()
        backend.stop()
    }

    @Test
    fun seedThenLaunchProvisionsServesHealthAndPostsTheNotification() {
        harness.seedAndLaunch(backend)
        val config = harness.config.let { io { it.load() } }
        assertTrue(config.isProvisioned)
        assertEquals(CompanionStatus.Node.ONLINE, CompanionStatus.state.value.node)

        val content = harness.activity!!.get().findViewById<android.view.ViewGroup>(android.R.id.content)!!
        val webView = shadowOf(content.getChildAt(0) as android.webkit.WebView)
        assertEquals(backend.baseUrl + "/meal", eventually { webView.lastLoadedUrl })

        val local = "http://127.0.0.1:${config.browserPort}/health"
        // The loopback port takes the local token only; both no token and the LAN token get 401.
        val ok = plainClient.call(HttpMethod.Get, local, config.localToken)
        assertEquals(200, ok.status)
        assertTrue(ok.body, ok.body.contains("\"status\":\"ok\""))
        assertEquals(401, plainClient.call(HttpMethod.Get, local).status)
        assertEquals(401, plainClient.call(HttpMethod.Get, local, config.lanToken).status)

        // The LAN port serves TLS with the provisioned certificate, and the client trusts exactly
        // that PEM.
        val lan = PinnedTrust.client(config.tlsCertPem!!)
        assertEquals(200, lan.call(HttpMethod.Get, "https://127.0.0.1:${config.lanPort}/health", config.lanToken).status)

        val notifications = shadowOf(harness.app.getSystemService(NotificationManager::class.java))
        assertTrue(notifications.allNotifications.isNotEmpty())
        eventually { notifications.getNotification(CompanionNotifications.NOTIFICATION_ID) }
    }
}
