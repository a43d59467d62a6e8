// Stand-in for the meal backend, which is outside code that can't be had here: a small working
// Ktor server on loopback (a free port) for the four endpoints the app calls. It issues real
// tokens and TLS material, serves the roster data file stubs/roster.json and keeps the synced
// meal events, arbitrating slots between devices. Tests and the launcher start it in-process.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.network.tls.certificates.buildKeyStore
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class BackendStandIn(
    /** The key every call must carry in X-Internal-Api-Key. */
    val apiKey: String,
    private val rosterFile: File = File("stubs/roster.json"),
) {
    private val events = LinkedHashMap<String, JsonObject>()
    private var engine: ApplicationEngine? = null

    /** http://127.0.0.1:port, once started. */
    lateinit var baseUrl: String
        private set

    fun start(): BackendStandIn {
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                post("$API/provision") { if (authorized(call)) provision(call) }
                get("$API/roster") { if (authorized(call)) roster(call) }
                post("$API/sync") { if (authorized(call)) sync(call) }
                get("$API/records") { if (authorized(call)) records(call) }
            }
        }.start(wait = false)
        engine = server
        baseUrl = "http://127.0.0.1:" + runBlocking { server.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        engine?.stop(100, 1000)
        engine = null
    }

    /** The kept events, by receipt hash. */
    fun events(): Map<String, JsonObject> = synchronized(events) { LinkedHashMap(events) }

    private suspend fun authorized(call: ApplicationCall): Boolean {
        if (call.request.headers["X-Internal-Api-Key"] == apiKey) return true
        call.respondText("""{"error":"unauthorized"}""", status = HttpStatusCode.Unauthorized)
        return false
    }

    private suspend fun provision(call: ApplicationCall) {
        val request = Json.parseToJsonElement(call.receiveText()).jsonObject
        val deviceId = request["deviceId"]!!.jsonPrimitive.content
        val keyStore = buildKeyStore {
            certificate("device") {
                password = "device"
                subject = X500Principal("CN=meal-companion-$deviceId")
                domains = listOf("127.0.0.1", "localhost")
                ipAddresses = emptyList()
            }
        }
        val body = buildJsonObject {
            put("deviceId", deviceId)
            put("lanToken", token())
            put("localToken", token())
            put("tlsCertPem", pem("CERTIFICATE", keyStore.getCertificate("device").encoded))
            put("tlsKeyPem", pem("PRIVATE KEY", keyStore.getKey("device", "device".toCharArray()).encoded))
            put("serverTimeUtc", Instant.now().toString())
        }
        call.respondJson(body)
    }

    private suspend fun roster(call: ApplicationCall) {
        val q = call.request.queryParameters
        val companyId = q["companyId"]?.toIntOrNull()
        val shiftId = q["mealShiftId"]?.toIntOrNull()
        val date = q["date"]
        if (companyId == null || shiftId == null || date == null) {
            call.respondText("""{"error":"companyId, mealShiftId and date are required"}""", status = HttpStatusCode.BadRequest)
            return
        }
        val rosters = Json.parseToJsonElement(rosterFile.readText()).jsonArray.map { it.jsonObject }
        val items = rosters.filter {
            it["companyId"]!!.jsonPrimitive.int == companyId &&
                it["mealShiftId"]!!.jsonPrimitive.int == shiftId &&
                it["date"]!!.jsonPrimitive.content == date
        }.flatMap { it["items"]!!.jsonArray }
        call.respondJson(buildJsonObject { put("items", JsonArray(items)) })
    }

    private suspend fun sync(call: ApplicationCall) {
        val incoming = Json.parseToJsonElement(call.receiveText()).jsonObject["events"]!!.jsonArray
        val results = synchronized(events) { incoming.map { take(it.jsonObject) } }
        call.respondJson(buildJsonObject { put("results", JsonArray(results)) })
    }

    /** Applies one event: accepted, duplicate, conflict or rejected. */
    private fun take(event: JsonObject): JsonObject {
        val hash = event.text("receiptHash") ?: return result("", "rejected", "missing receiptHash")
        val status = event.text("status")
        if (status !in STATUSES) return result(hash, "rejected", "unknown status $status")
        val kept = events[hash]
        val verdict = when {
            kept == null && status != "CANCELED" && events.values.any { it.text("status") != "CANCELED" && slot(it) == slot(event) } ->
                return result(hash, "conflict", "slot held by another receipt")
            kept == null -> "accepted"
            kept.text("status") == status -> return result(hash, "duplicate", null)
            kept.text("status") == "COLLECTED" -> "accepted"
            else -> return result(hash, "rejected", "${kept.text("status")} is final")
        }
        events[hash] = JsonObject(event + ("updatedDate" to JsonPrimitive(Instant.now().toString())))
        return result(hash, verdict, null)
    }

    private suspend fun records(call: ApplicationCall) {
        val q = call.request.queryParameters
        val matching = events().values.filter { e ->
            listOf("companyId", "mealShiftId", "counterId").all { q[it] == null || q[it] == e.text(it) } &&
                e.text("mealDate") == q["date"] &&
                (q["updatedAfter"] == null || e.text("updatedDate")!! > q["updatedAfter"]!!)
        }
        call.respondJson(buildJsonObject { put("records", JsonArray(matching)) })
    }

    private fun slot(e: JsonObject) =
        listOf("companyId", "mealShiftId", "employeeId", "mealDate").map { e.text(it) } + (e.text("orderType") ?: "NORMAL_SHIFT")

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    private fun result(hash: String, result: String, reason: String?) = buildJsonObject {
        put("receiptHash", hash)
        put("result", result)
        put("reason", reason)
    }

    private suspend fun ApplicationCall.respondJson(body: JsonElement) =
        respondText(body.toString(), ContentType.Application.Json)

    private fun token(): String = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun pem(label: String, der: ByteArray): String =
        "-----BEGIN $label-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) + "\n-----END $label-----\n"

    private companion object {
        const val API = "/api/meal-distribution"
        val STATUSES = setOf("COLLECTED", "CONFIRMED", "CANCELED")
    }
}
