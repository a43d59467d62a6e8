package com.selvarix.mealcompanion

import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.common.RecordStatus
import com.selvarix.mealcompanion.config.CompanionConfig
import io.ktor.http.HttpMethod
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.BackendStandIn

/** The counter's local API, through the running service, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LocalApiTest {
    private val backend = BackendStandIn("key-" + System.nanoTime()).start()
    private val harness = Harness()
    private lateinit var config: CompanionConfig

    @Before
    fun start() {
        // Runs before seeding, because records and roster from an earlier test in the same JVM
        // live in the shared database.
        harness.clearData()
        harness.seedAndLaunch(backend)
        // Loaded after launch, so localToken and browserPort are the provisioned values that get,
        // post and url use.
        config = io { harness.config.load() }
    }

    @After
    fun tearDown() {
        harness.stop()
        backend.stop()
    }

    /**
     * Every request carries the local token; extra headers are used only for the Origin check.
     */
    private fun get(path: String, headers: Map<String, String> = emptyMap()) =
        plainClient.call(HttpMethod.Get, url(path), config.localToken, headers = headers)

    private fun post(path: String, json: String) = plainClient.call(HttpMethod.Post, url(path), config.localToken, json)

    /**
     * The local API is reached on loopback at the configured browser port.
     */
    private fun url(path: String) = "http://127.0.0.1:${config.browserPort}$path"

    private fun json(reply: Reply): JsonObject = Json.parseToJsonElement(reply.body).jsonObject

    /**
     * Returns a primitive's content as a string, so numbers and booleans compare as "6" or "true";
     * gives null when the key is absent.
     */
    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content

    /**
     * Company 1, shift 2, counter 3 and menu item 5, with the date defaulting to DATE; PeerTest
     * sends the same body.
     */
    private fun loadShift(date: String = DATE) =
        post("/shift/load", """{"companyId":1,"mealShiftId":2,"counterId":3,"menuItemId":5,"date":"$date"}""")

    /**
     * Only the employee id is sent; the rest of the slot comes from the loaded station.
     */
    private fun collect(employeeId: Long) = post("/collect", """{"employeeId":$employeeId}""")

    @Test
    fun shiftLoadStoresRosterAndStationAndAFailedLoadKeepsTheStation() {
        // Before any shift load, /station answers 503 with station_not_ready.
        val noStation = get("/station")
        assertEquals(503, noStation.status)
        assertEquals("station_not_ready", json(noStation).text("error"))

        val loaded = loadShift()
        assertEquals(200, loaded.status)
        assertEquals("6", json(loaded).text("loaded"))
        val station = json(get("/station"))
        assertEquals(DATE, station.text("mealDate"))
        assertEquals("SOLO", station.text("role"))
        assertEquals("0.1.0", station.text("version"))
        assertEquals(6, json(get("/roster"))["items"]!!.jsonArray.size)

        // With the backend stopped, a load for another date fails with 502, and /station still
        // reports DATE, so the failed load left the stored station in place.
        backend.stop()
        val failed = loadShift(date = "2026-12-13")
        assertEquals(502, failed.status)
        assertEquals("shift_load_failed", json(failed).text("error"))
        assertEquals(DATE, json(get("/station")).text("mealDate"))
    }

    @Test
    fun scanResolvesEachCodeKindWithValidityAndReason() {
        // Scanning before a shift load is refused with 503.
        assertEquals(503, get("/scan?code=G-101").status)
        loadShift()
        // Four different codes must all resolve to employee 101 as VALID; the code is passed as
        // the assertion message to show which one failed.
        for (code in listOf("G-101", "E-101", "RF-101", "QR-101-OT")) {
            val scan = json(get("/scan?code=$code"))
            assertEquals(code, "true", scan.text("recognized"))
            assertEquals(code, "VALID", scan.text("validity"))
            assertEquals("101", scan["employee"]!!.jsonObject.text("employeeId"))
        }
        assertEquals("DISH_MISMATCH", json(get("/scan?code=G-102")).text("invalidReason"))
        assertEquals("NO_ORDER", json(get("/scan?code=G-103")).text("invalidReason"))
        val unknown = json(get("/scan?code=nobody"))
        assertEquals("false", unknown.text("recognized"))
        // The employee field may be absent or JSON null; takeIf maps JsonNull to null, so either
        // passes.
        assertNull(unknown["employee"]?.takeIf { it !is kotlinx.serialization.json.JsonNull })
        // %20 decodes to a single space, which the API rejects as missing_code with 400.
        val empty = get("/scan?code=%20")
        assertEquals(400, empty.status)
        assertEquals("missing_code", json(empty).text("error"))

        // After 104 is collected, a scan of its code reports MEAL_ALREADY_RECEIVED, so scan
        // consults the collected records.
        collect(104)
        assertEquals("MEAL_ALREADY_RECEIVED", json(get("/scan?code=G-104")).text("invalidReason"))
    }

    @Test
    fun collectClaimsTheSlotAndRefusesRepeatsMissingOrdersAndBackendConflicts() {
        // Collect before a shift load reports STATION_NOT_READY in the code field.
        assertEquals("STATION_NOT_READY", json(collect(104)).text("code"))
        loadShift()
        val first = collect(104)
        assertEquals(200, first.status)
        val receipt = json(first).text("receiptHash")!!
        assertEquals("COLLECTED", backend.events()[receipt]!!.text("status"))

        // A repeat collect for the same employee is a 409 conflict.
        val again = collect(104)
        assertEquals(409, again.status)
        assertEquals("MEAL_ALREADY_RECEIVED", json(again).text("code"))

        // Employee 103 has no order, so collect answers 404 NO_ORDER.
        val noOrder = collect(103)
        assertEquals(404, noOrder.status)
        assertEquals("NO_ORDER", json(noOrder).text("code"))

        // Another device already holds employee 105's slot at the backend.
        backend.hold(
            DistributionRecord(
                "other", 1, DATE, 2, 9, 5, 105, "G-105", null, 5, status = RecordStatus.COLLECTED,
                collectedAt = Instant.now(), confirmedAt = null, canceledAt = null, deviceId = "tablet-other", pendingSync = false,
            ),
        )
        // The backend holds 105's slot from another device, so the local collect answers 409
        // MEAL_ALREADY_RECEIVED.
        val conflict = collect(105)
        assertEquals(409, conflict.status)
        assertEquals("MEAL_ALREADY_RECEIVED", json(conflict).text("code"))
        // No local record for 105 remains after the refused collect.
        assertTrue(io { ServiceLocator.distributionRecordStore(harness.app).allRecords() }.none { it.employeeId == 105L })
    }

    @Test
    fun cancelReleasesTheSlotAndAnUnknownReceiptIsNotFound() {
        loadShift()
        // The receipt of a fresh collect is cancelled.
        val receipt = json(collect(104)).text("receiptHash")!!
        val canceled = post("/cancel", """{"receiptHash":"$receipt"}""")
        assertEquals(200, canceled.status)
        assertEquals("CANCELED", json(canceled).text("code"))
        assertEquals("CANCELED", backend.events()[receipt]!!.text("status"))
        // A receipt hash the store never saw answers 404 NOT_FOUND.
        val unknown = post("/cancel", """{"receiptHash":"nope"}""")
        assertEquals(404, unknown.status)
        assertEquals("NOT_FOUND", json(unknown).text("code"))
    }

    @Test
    fun collectedSetShowsLiveStatus() {
        loadShift()
        // May be null; it is only used as a map key in the comparison below.
        val collected = json(collect(104)).text("receiptHash")
        val canceled = json(collect(105)).text("receiptHash")!!
        post("/cancel", """{"receiptHash":"$canceled"}""")
        // Inserted straight into the store as COLLECTED, with collectedAt 150 seconds back,
        // counter 3 and this device's id; the expected map below reports it as CONFIRMED, so
        // /collected-set derives the status it shows.
        io {
            ServiceLocator.distributionRecordStore(harness.app).upsert(
                DistributionRecord(
                    "old", 1, DATE, 2, 3, 5, 102, "G-102", null, 5, status = RecordStatus.COLLECTED,
                    collectedAt = Instant.now().minusSeconds(150), confirmedAt = null, canceledAt = null,
                    deviceId = config.deviceId, pendingSync = false,
                ),
            )
        }
        // Maps each receipt hash to its status; exact equality below also rules out extra entries.
        val items = json(get("/collected-set"))["items"]!!.jsonArray.associate {
            it.jsonObject.text("receiptHash") to it.jsonObject.text("status")
        }
        assertEquals(mapOf(collected to "COLLECTED", canceled to "CANCELED", "old" to "CONFIRMED"), items)
    }

    @Test
    fun browserCallsGetCorsAndPrivateNetworkHeaders() {
        // Any origin value works; the replies must echo it back.
        val origin = "http://meal.example"
        val reply = get("/health", mapOf("Origin" to origin))
        // A plain GET carrying Origin gets that origin echoed in Access-Control-Allow-Origin.
        assertEquals(origin, reply.headers["Access-Control-Allow-Origin"])

        // The preflight is sent without the local token, as a browser would send it.
        val preflight = plainClient.call(
            HttpMethod.Options, url("/collect"),
            headers = mapOf(
                "Origin" to origin,
                "Access-Control-Request-Method" to "POST",
                "Access-Control-Request-Private-Network" to "true",
            ),
        )
        assertEquals(200, preflight.status)
        assertEquals(origin, preflight.headers["Access-Control-Allow-Origin"])
        assertEquals("GET, POST, OPTIONS", preflight.headers["Access-Control-Allow-Methods"])
        // The token header must be allowed, or browsers could not send it on the real POST.
        assertTrue(preflight.headers["Access-Control-Allow-Headers"]!!.contains("X-Meal-Companion-Token"))
        assertEquals("true", preflight.headers["Access-Control-Allow-Private-Network"])
        // The private-network grant appears only on the preflight that asked for it, not on the
        // plain GET.
        assertFalse(reply.headers.contains("Access-Control-Allow-Private-Network"))
    }

    private companion object {
        /**
         * The meal date used in every shift load and station check.
         */
        const val DATE = "2026-12-12"
    }
}
