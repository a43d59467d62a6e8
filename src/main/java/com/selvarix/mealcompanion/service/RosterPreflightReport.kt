package com.selvarix.mealcompanion.service

/**
 * The whole pre-flight result: the two checks side by side, never merged.
 */
data class RosterPreflightReport(
    val environment: PreflightCheck,
    val credential: PreflightCheck,
) {
    /**
     * The emphasis the status screen leads with: `WARN` if any check warns;
     * `UNKNOWN` when nothing warns but something could not be determined;
     * `OK` only when both checks pass.
     */
    val verdict: PreflightVerdict
        get() = when {
            // WARN is tested first so an UNKNOWN on the other check can never mask it, e.g.
            // environment UNKNOWN plus credential WARN gives WARN.
            environment.verdict == PreflightVerdict.WARN ||
                credential.verdict == PreflightVerdict.WARN -> PreflightVerdict.WARN

            // Reached only when neither check warns.
            environment.verdict == PreflightVerdict.UNKNOWN ||
                credential.verdict == PreflightVerdict.UNKNOWN -> PreflightVerdict.UNKNOWN

            else -> PreflightVerdict.OK
        }

    /**
     * The operator-facing finding the verdict leads with: the detail of the
     * check whose verdict this is (environment first, credential second), or
     * null for a clean report.
     */
    val detail: String?
        get() = listOf(environment, credential)
            .firstOrNull { it.verdict == verdict && it.detail != null }
            ?.detail
}
