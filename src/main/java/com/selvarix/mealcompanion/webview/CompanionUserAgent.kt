package com.selvarix.mealcompanion.webview

/**
 * Appends the companion's marker and version to the WebView's user agent so the client build can
 * be recognized from it.
 */
object CompanionUserAgent {
    /** Substring that identifies this client family in the user agent. */
    const val MARKER = "MealCompanion"

    /**
     * Example: base "UA", version "2.1" gives "UA MealCompanion/2.1".
     */
    fun decorate(baseUserAgent: String, versionName: String): String =
        "$baseUserAgent $MARKER/$versionName"
}
