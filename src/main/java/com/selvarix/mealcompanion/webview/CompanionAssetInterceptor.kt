package com.selvarix.mealcompanion.webview

import android.content.Context
import android.webkit.WebResourceResponse
import java.io.FileNotFoundException

/**
 * Answers requests under [mountPath] from the APK's packaged assets below [assetRoot], with paths
 * resolved through [SpaRouter]. Any other request gets no response from here.
 */
class CompanionAssetInterceptor(
    private val context: Context,
    private val assetRoot: String,
    private val mountPath: String,
) {
    fun handle(requestPath: String?): WebResourceResponse? {
        if (requestPath == null || !requestPath.startsWith(mountPath)) return null
        // Example: mountPath "/app", request "/app/x" gives assetRoot + "/" +
        // SpaRouter.resolve("/x").
        val resolved = assetRoot + "/" + SpaRouter.resolve(requestPath.removePrefix(mountPath))
        return try {
            // The asset stream goes to the WebView, which reads it for the response.
            WebResourceResponse(
                SpaRouter.mimeTypeOf(resolved),
                "utf-8",
                context.assets.open(resolved),
            )
        } catch (_: FileNotFoundException) {
            // Asset not packaged: leave the request to the default load.
            null
        }
    }
}
