package com.selvarix.mealcompanion.service

import java.net.URI

/**
 * The pure decision core of the roster pre-flight.
 *
 * Both checks are plain functions of values the caller has already gathered —
 * the backend's HTTP status and the two configured URLs. [RosterPreflightRunner]
 * is the adapter that actually makes the probe request.
 */
object RosterPreflightRules {

    /**
     * Compare hosts only: the configured meal-app URL versus the backend URL.
     * Matching is case-insensitive; scheme, port, and path are ignored.
     */
    fun environmentCheck(feUrl: String?, backendBaseUrl: String?): PreflightCheck {
        val feHost = hostOf(feUrl)
        val backendHost = hostOf(backendBaseUrl)
        // A blank, scheme-less or malformed URL also yields a null host here, so those cases
        // report UNKNOWN rather than a mismatch.
        if (feHost == null || backendHost == null) {
            // With either host missing there is nothing to compare.
            return PreflightCheck(PreflightVerdict.UNKNOWN, "Meal app URL or backend URL not configured")
        }
        if (feHost.equals(backendHost, ignoreCase = true)) {
            return PreflightCheck(PreflightVerdict.OK)
        }
        return PreflightCheck(
            PreflightVerdict.WARN,
            "Environment mismatch — meal app is " + feHost + " but rosters load from " + backendHost,
        )
    }

    /**
     * Interpret the backend's status on the roster request.
     *
     * [status] is null when the backend could not be reached at all; that
     * routes to UNKNOWN ("will retry"), as do 5xx responses.
     */
    fun credentialCheck(status: Int?): PreflightCheck = when (status) {
        // No status means the request never completed, which is environment-dependent rather than
        // a findable-invalid fact.
        null -> PreflightCheck(PreflightVerdict.UNKNOWN, "Backend unreachable — will retry when online")

        // A 400 still shows the key was accepted and the endpoint exists, so it counts as passing.
        200, 400 ->
            // 400 is accepted alongside 200.
            PreflightCheck(PreflightVerdict.OK)

        401 -> PreflightCheck(
            PreflightVerdict.WARN,
            "Backend rejected the API key (401) — companion not authenticated",
        )

        403 -> PreflightCheck(
            PreflightVerdict.WARN,
            "Backend rejected the API key (403) — wrong key for this backend",
        )

        // A 404 shows the route itself is absent, so the base URL is treated as wrong rather than
        // the key.
        404 -> PreflightCheck(
            PreflightVerdict.WARN,
            "Roster endpoint missing (404) — backend URL points somewhere else",
        )

        in 500..599 -> PreflightCheck(
            PreflightVerdict.UNKNOWN,
            "Backend error (" + status + ") — will retry when healthy",
        )

        // Any other status is reported as seen.
        else -> PreflightCheck(
            PreflightVerdict.WARN,
            "Unexpected backend response (" + status + ") on the roster endpoint",
        )
    }

    /** Host of [url], or null when it has no host (blank, no scheme, malformed). */
    private fun hostOf(url: String?): String? = url?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.let { runCatching { URI(it).host }.getOrNull() }
        ?.takeIf { it.isNotBlank() }
}
