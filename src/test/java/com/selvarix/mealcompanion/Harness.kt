package com.selvarix.mealcompanion

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.config.CompanionConfig
import com.selvarix.mealcompanion.debug.DebugSeedReceiver
import com.selvarix.mealcompanion.service.CompanionForegroundService
import com.selvarix.mealcompanion.service.CompanionStatus
import com.selvarix.mealcompanion.service.PreflightVerdict
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.BackendStandIn

/** Starts the app as adb and the system would under Robolectric: SEED broadcast, launch, service. */
class Harness {
    val app: Application = RuntimeEnvironment.getApplication()
    val config get() = ServiceLocator.configRepository(app)
    var activity: ActivityController<MainActivity>? = null
    var service: ServiceController<CompanionForegroundService>? = null

    /** Sends the SEED broadcast with [extras] (Int or String values) and lets the receiver run. */
    fun broadcastSeed(vararg extras: Pair<String, Any>) {
        val intent = Intent(DebugSeedReceiver.ACTION_SEED).setPackage(app.packageName)
        for ((key, value) in extras) if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value.toString())
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Seeds provisioning for [backend] (mode A), waits for the write, then launches the app. */
    fun seedAndLaunch(
        backend: BackendStandIn,
        counterId: Int = 3,
        feUrl: String = backend.baseUrl + "/meal",
        beforeLaunch: suspend () -> Unit = {},
    ) {
        broadcastSeed("base_url" to backend.baseUrl, "api_key" to backend.apiKey, "counter_id" to counterId, "fe_url" to feUrl)
        eventually { io { config.loadProvisioningParams().isConfigured }.takeIf { it } }
        io { beforeLaunch() }
        launch()
    }

    /** Clears roster, station and records that an earlier test of this JVM left in the shared database. */
    fun clearData() = io {
        ServiceLocator.rosterRepository(app).wipeRosterCache()
        ServiceLocator.distributionRecordStore(app).deleteAll()
    }

    /** `am start` of MainActivity; the foreground service it asks for is created as the system would. */
    fun launch(): CompanionConfig {
        networkUp()
        CompanionStatus.setNode(CompanionStatus.Node.STARTING)
        CompanionStatus.setPreflight(PreflightVerdict.UNKNOWN)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        service = Robolectric.buildService(CompanionForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        // An online node runs the roster preflight last; its verdict marks the start as done.
        eventually {
            CompanionStatus.state.value.takeIf {
                it.node != CompanionStatus.Node.STARTING &&
                    (it.node != CompanionStatus.Node.ONLINE || it.preflight != PreflightVerdict.UNKNOWN)
            }
        }
        return io { config.load() }
    }

    /** The host's default network is Wi-Fi with internet (Robolectric starts with none connected). */
    fun networkUp() {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val cm = shadowOf(manager)
        cm.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
        )
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        cm.setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    fun stop() {
        service?.destroy()
        activity?.destroy()
        service = null
        activity = null
    }
}

fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

/** Polls [block], turning the main looper, until it gives a non-null value; fails after [timeoutMs]. */
fun <T : Any> eventually(timeoutMs: Long = 20_000, block: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        Thread.sleep(50)
    }
}

class Reply(val status: Int, val body: String, val headers: io.ktor.http.Headers)

/** One HTTP call; [token] goes in X-Meal-Companion-Token. */
fun HttpClient.call(
    method: HttpMethod,
    url: String,
    token: String? = null,
    json: String? = null,
    headers: Map<String, String> = emptyMap(),
): Reply = io {
    val response = request(url) {
        this.method = method
        token?.let { header("X-Meal-Companion-Token", it) }
        headers.forEach { (k, v) -> header(k, v) }
        json?.let { contentType(ContentType.Application.Json); setBody(it) }
    }
    Reply(response.status.value, response.bodyAsText(), response.headers)
}

val plainClient: HttpClient by lazy { HttpClient(CIO) }

/** Puts [records] straight into the stand-in, as another device's sync would. */
fun BackendStandIn.hold(vararg records: DistributionRecord) {
    val events = records.joinToString(",") { r ->
        """{"receiptHash":"${r.receiptHash}","companyId":${r.companyId},"mealDate":"${r.mealDate}","mealShiftId":${r.mealShiftId},"counterId":${r.counterId},
        "menuItemId":${r.menuItemId},"employeeId":${r.employeeId},"globalEmployeeCode":null,"rfidSnapshot":null,"orderedMenuItemId":${r.orderedMenuItemId},
        "status":"${r.status}","collectedAt":"${r.collectedAt}","confirmedAt":null,
        "canceledAt":${r.canceledAt?.let { "\"$it\"" }},"deviceId":"${r.deviceId}"}"""
    }
    val reply = plainClient.call(
        HttpMethod.Post, baseUrl + "/api/meal-distribution/sync", json = """{"events":[$events]}""",
        headers = mapOf("X-Internal-Api-Key" to apiKey),
    )
    check(reply.status == 200) { reply.body }
}

fun freePort(): Int = java.net.ServerSocket(0).use { it.localPort }
