package com.selvarix.mealcompanion.config

import com.selvarix.mealcompanion.common.CompanionRole
import com.selvarix.mealcompanion.data.ConfigDao
import com.selvarix.mealcompanion.data.ConfigEntity
import java.util.UUID

/**
 * Reads/writes the settings persisted to the local `config` table — provisioning
 * results (primary IP, tokens, LAN cert), the device's role, local server ports
 * and the backend parameters.
 */
class ConfigRepository(private val dao: ConfigDao) {

    suspend fun load(): CompanionConfig = CompanionConfig(
        browserPort = getInt(KEY_BROWSER_PORT, CompanionConfig.DEFAULT_BROWSER_PORT),
        lanPort = getInt(KEY_LAN_PORT, CompanionConfig.DEFAULT_LAN_PORT),
        role = getRole(),
        deviceId = getOrCreateDeviceId(),
        primaryIp = dao.get(KEY_PRIMARY_IP),
        localToken = dao.get(KEY_LOCAL_TOKEN),
        lanToken = dao.get(KEY_LAN_TOKEN),
        tlsCertPem = dao.get(KEY_TLS_CERT_PEM),
        tlsKeyPem = dao.get(KEY_TLS_KEY_PEM),
        timeOffsetMillis = dao.get(KEY_TIME_OFFSET_MILLIS)?.toLongOrNull(),
        feUrl = dao.get(KEY_FE_URL),
        primaryCertPem = dao.get(KEY_PRIMARY_CERT_PEM)
    )

    // ---- Provisioning result ----

    /** Persist the `device_id` + tokens + TLS material + clock offset returned by provisioning. */
    suspend fun saveProvisioning(
        deviceId: String,
        localToken: String?,
        lanToken: String?,
        tlsCertPem: String?,
        tlsKeyPem: String?,
        timeOffsetMillis: Long
    ) {
        put(KEY_DEVICE_ID, deviceId)
        put(KEY_LOCAL_TOKEN, localToken)
        put(KEY_LAN_TOKEN, lanToken)
        put(KEY_TLS_CERT_PEM, tlsCertPem)
        put(KEY_TLS_KEY_PEM, tlsKeyPem)
        // Always written, even when the token and TLS arguments are null; those keys are then
        // stored with null values.
        put(KEY_TIME_OFFSET_MILLIS, timeOffsetMillis.toString())
    }

    // ---- Redesignation ----

    suspend fun setRole(role: CompanionRole) = put(KEY_ROLE, role.name)

    suspend fun setPrimaryIp(ip: String?) = put(KEY_PRIMARY_IP, ip)

    /** Store the frontend URL. */
    suspend fun setFeUrl(url: String?) = put(KEY_FE_URL, url)

    /** Store the primary's certificate (PEM). */
    suspend fun setPrimaryCertPem(pem: String?) = put(KEY_PRIMARY_CERT_PEM, pem)

    /** Store the certificate and private key (PEM) the LAN server presents. */
    suspend fun setLanTlsMaterial(certPem: String?, keyPem: String?) {
        put(KEY_TLS_CERT_PEM, certPem)
        put(KEY_TLS_KEY_PEM, keyPem)
    }

    /**
     * Apply a newly-assigned role. Updates the local role, primary IP, primary cert,
     * and LAN token (any of which may be null or blank to keep the existing value), and
     * marks the device for a primary rebuild when the new role is PRIMARY or SOLO.
     */
    suspend fun applyRedesignation(
        role: CompanionRole,
        primaryIp: String? = null,
        primaryCertPem: String? = null,
        lanToken: String? = null
    ) {
        put(KEY_ROLE, role.name)
        // Blank or null arguments leave the stored values untouched, unlike the setters above,
        // which store null as given.
        if (!primaryIp.isNullOrBlank()) put(KEY_PRIMARY_IP, primaryIp)
        if (!primaryCertPem.isNullOrBlank()) put(KEY_PRIMARY_CERT_PEM, primaryCertPem)
        if (!lanToken.isNullOrBlank()) put(KEY_LAN_TOKEN, lanToken)
        // The flag is only ever set here, never cleared; consumePendingPrimaryRebuild clears it.
        if (role == CompanionRole.PRIMARY || role == CompanionRole.SOLO) {
            put(KEY_PENDING_PRIMARY_REBUILD, "true")
        }
    }

    /**
     * True exactly once after a transition into PRIMARY/SOLO; the flag is cleared on
     * read so detection is one-shot.
     */
    suspend fun consumePendingPrimaryRebuild(): Boolean {
        // Only the exact string "true" counts as pending; any other stored value reads as false
        // and is left in place, not deleted.
        val pending = dao.get(KEY_PENDING_PRIMARY_REBUILD) == "true"
        if (pending) dao.delete(KEY_PENDING_PRIMARY_REBUILD)
        return pending
    }

    // ---- Provisioning inputs ----

    /** The stored provisioning values; missing strings become empty and a missing counter id 0. */
    suspend fun loadProvisioningParams(): ProvisioningParams {
        val backendBaseUrl = dao.get(KEY_BACKEND_BASE_URL).orEmpty()
        val internalApiKey = dao.get(KEY_INTERNAL_API_KEY).orEmpty()
        // Unlike mealShiftId, a missing or non-numeric counter id becomes 0 rather than null.
        val counterId = dao.get(KEY_COUNTER_ID)?.toIntOrNull() ?: 0
        val mealShiftId = dao.get(KEY_MEAL_SHIFT_ID)?.toIntOrNull()

        return ProvisioningParams(backendBaseUrl, internalApiKey, counterId, mealShiftId)
    }

    /** The kitchen's company id. Not stored — always returns 0. */
    fun getCompanyId(): Int = 0

    /** Delete the stored internal API key. */
    suspend fun clearInternalApiKey() {
        dao.delete(KEY_INTERNAL_API_KEY)
    }

    /**
     * Store non-empty backend environment values. Returns true when a previously
     * stored backend URL is replaced by a different, non-blank one.
     */
    suspend fun applyBootstrapEnvironment(
        backendBaseUrl: String,
        internalApiKey: String,
        feUrl: String
    ): Boolean {
        // Read before the writes below, otherwise the comparison would see the new value.
        val previousBaseUrl = dao.get(KEY_BACKEND_BASE_URL).orEmpty()
        putIfChanged(KEY_BACKEND_BASE_URL, backendBaseUrl)
        putIfChanged(KEY_INTERNAL_API_KEY, internalApiKey)
        putIfChanged(KEY_FE_URL, feUrl)

        return backendBaseUrl.isNotBlank() &&
            previousBaseUrl.isNotBlank() &&
            previousBaseUrl != backendBaseUrl
    }

    /** Store the backend provisioning parameters; the meal shift id only when present. */
    suspend fun setProvisioningParams(params: ProvisioningParams) {
        put(KEY_BACKEND_BASE_URL, params.backendBaseUrl)
        put(KEY_INTERNAL_API_KEY, params.internalApiKey)
        put(KEY_COUNTER_ID, params.counterId.toString())
        // A null meal shift id leaves any earlier stored id in place; it is not cleared.
        params.mealShiftId?.let { put(KEY_MEAL_SHIFT_ID, it.toString()) }
    }

    /** Store the menu item this station serves. */
    suspend fun setStationIdentity(menuItemId: Int) = put(KEY_MENU_ITEM_ID, menuItemId.toString())

    /**
     * A missing or unrecognised stored name falls back to SOLO instead of throwing.
     */
    private suspend fun getRole(): CompanionRole =
        dao.get(KEY_ROLE)?.let { runCatching { CompanionRole.valueOf(it) }.getOrNull() }
            ?: CompanionRole.SOLO

    /**
     * The id is created lazily on first load and persisted at once, so it is stable across later
     * loads until saveProvisioning overwrites it. Format: "tablet-" plus the first 8 hex chars of
     * a random UUID.
     */
    private suspend fun getOrCreateDeviceId(): String =
        dao.get(KEY_DEVICE_ID)
            ?: ("tablet-" + UUID.randomUUID().toString().substring(0, 8))
                .also { put(KEY_DEVICE_ID, it) }

    /**
     * Non-numeric stored values fall back to the default, as missing ones do.
     */
    private suspend fun getInt(key: String, default: Int): Int =
        dao.get(key)?.toIntOrNull() ?: default

    private suspend fun put(key: String, value: String?) {
        dao.put(ConfigEntity(key, value))
    }

    private suspend fun putIfChanged(key: String, value: String) {
        // Blank values never overwrite what is stored, so a partial bootstrap cannot wipe an
        // existing URL or key; an equal value skips the write.
        if (value.isBlank() || dao.get(key) == value) return
        put(key, value)
    }

    private companion object {
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_COUNTER_ID = "counter_id"
        const val KEY_MEAL_SHIFT_ID = "meal_shift_id"
        const val KEY_MENU_ITEM_ID = "menu_item_id"
        const val KEY_BACKEND_BASE_URL = "backend_base_url"
        const val KEY_INTERNAL_API_KEY = "internal_api_key"
        const val KEY_ROLE = "role"
        const val KEY_PRIMARY_IP = "primary_ip"
        const val KEY_LOCAL_TOKEN = "local_token"
        const val KEY_LAN_TOKEN = "lan_token"
        const val KEY_TLS_CERT_PEM = "tls_cert_pem"
        const val KEY_TLS_KEY_PEM = "tls_key_pem"
        const val KEY_TIME_OFFSET_MILLIS = "time_offset_millis"
        const val KEY_BROWSER_PORT = "browser_port"
        const val KEY_LAN_PORT = "lan_port"
        const val KEY_FE_URL = "fe_url"
        const val KEY_PRIMARY_CERT_PEM = "primary_cert_pem"
        const val KEY_PENDING_PRIMARY_REBUILD = "pending_primary_rebuild"
    }
}
