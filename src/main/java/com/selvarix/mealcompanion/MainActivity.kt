package com.selvarix.mealcompanion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selvarix.mealcompanion.service.CompanionForegroundService
import com.selvarix.mealcompanion.ui.padForSystemBars
import com.selvarix.mealcompanion.webview.CompanionAssetInterceptor
import com.selvarix.mealcompanion.webview.CompanionUserAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The meal web app in a WebView, at the stored meal-app URL (`fe_url`). Packaged assets under
 * [MOUNT_PATH] are answered by [CompanionAssetInterceptor]; anything not packaged loads from the
 * network. onCreate starts the foreground service, which provisions and serves the local API.
 */
class MainActivity : Activity() {
    /**
     * Runs the config load on IO; cancelled in onDestroy so the load cannot outlive the activity.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        webView.padForSystemBars()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // versionName can be null; an empty string goes to the user-agent decorator instead.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        webView.settings.userAgentString = CompanionUserAgent.decorate(webView.settings.userAgentString, versionName)
        val interceptor = CompanionAssetInterceptor(this, ASSET_ROOT, MOUNT_PATH)
        webView.webViewClient = object : WebViewClient() {
            // Called off the UI thread; returning null lets the WebView load the request from the
            // network.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                interceptor.handle(request.url.path)
        }

        // Started before fe_url is read, so the service is already provisioning while the page
        // loads.
        startForegroundService(Intent(this, CompanionForegroundService::class.java))

        scope.launch {
            val feUrl = ServiceLocator.configRepository(this@MainActivity).load().feUrl
            if (feUrl.isNullOrBlank()) {
                Log.w(TAG, "No meal-app URL stored; seed fe_url first")
            } else {
                // The URL is read on IO, but loadUrl must run on the WebView's thread, hence post.
                webView.post { webView.loadUrl(feUrl) }
            }
        }
    }

    override fun onDestroy() {
        // Cancels an unfinished config load before the WebView it would post to is destroyed.
        scope.cancel()
        webView.destroy()
        super.onDestroy()
    }

    private companion object {
        const val TAG = "MainActivity"
        const val ASSET_ROOT = "app"
        const val MOUNT_PATH = "/app"
    }
}
