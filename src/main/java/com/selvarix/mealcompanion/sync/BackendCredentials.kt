package com.selvarix.mealcompanion.sync

/**
 * Connection settings for the sync backend: the base URL and the internal API key.
 */
data class BackendCredentials(
    val baseUrl: String,
    val internalApiKey: String,
) {
    /**
     * Both fields must be non-blank; whitespace alone counts as unset.
     */
    val isConfigured: Boolean
        get() = baseUrl.isNotBlank() && internalApiKey.isNotBlank()

    /**
     * Whether [baseUrl] is a transport we accept: HTTPS, plain HTTP to loopback/localhost,
     * or plain HTTP to a 172.x.x.x address.
     */
    val isTransportSecure: Boolean
        get() {
            val url = baseUrl.trim().lowercase()
            return when {
                url.startsWith("https://") -> true
                url.startsWith("http://127.0.0.1") -> true
                url.startsWith("http://localhost") -> true
                url.startsWith("http://[::1]") -> true
                REGEX_BRIDGE_HTTP.containsMatchIn(url) -> true
                else -> false
            }
        }

    private companion object {
        // Matches plain-HTTP URLs whose host is any 172.x.x.x address, with optional port and path.
        val REGEX_BRIDGE_HTTP = Regex("^http://172\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d+)?(/.*)?$")
    }
}
