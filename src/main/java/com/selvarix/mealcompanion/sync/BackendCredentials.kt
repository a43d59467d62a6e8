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
     * or plain HTTP to a private 172.16.x.x–172.31.x.x address.
     */
    val isTransportSecure: Boolean
        get() {
            val url = baseUrl.trim().lowercase()
            return when {
                url.startsWith("https://") -> true
                REGEX_LOOPBACK_HTTP.containsMatchIn(url) -> true
                REGEX_BRIDGE_HTTP.containsMatchIn(url) -> true
                else -> false
            }
        }

    private companion object {
        // Matches plain-HTTP URLs whose host is exactly a loopback name, with optional port and path.
        val REGEX_LOOPBACK_HTTP = Regex("^http://(127\\.0\\.0\\.1|localhost|\\[::1])(:\\d+)?(/.*)?$")

        // Matches plain-HTTP URLs whose host is a private 172.16.x.x–172.31.x.x address, with
        // optional port and path.
        val REGEX_BRIDGE_HTTP = Regex("^http://172\\.(1[6-9]|2\\d|3[01])\\.\\d{1,3}\\.\\d{1,3}(:\\d+)?(/.*)?$")
    }
}
