package com.selvarix.mealcompanion.debug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.selvarix.mealcompanion.BuildConfig
import com.selvarix.mealcompanion.ServiceLocator
import com.selvarix.mealcompanion.config.ProvisioningParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Debug-only back-door that lets `adb shell am broadcast` seed the app's
 * dynamic config without going through the kiosk provisioning flow.
 *
 * Two supported modes:
 *
 * **Mode A — seed provisioning:**
 *   pass the extras documented below (`EXTRA_BASE_URL`, `EXTRA_API_KEY`,
 *   `EXTRA_COUNTER_ID`, optional `EXTRA_MEAL_SHIFT_ID`). Optionally also
 *   include `EXTRA_FE_URL` for the FE WebView. After writing the params the
 *   receiver polls the stored config for a while and logs the tokens once
 *   provisioning has completed.
 *
 * **Mode B — seed FE URL only:**
 *   pass just `EXTRA_FE_URL`. The provisioning fields are left untouched.
 *
 * Example:
 *   adb shell am broadcast \
 *     -a com.selvarix.mealcompanion.debug.SEED \
 *     -n com.selvarix.mealcompanion/.debug.DebugSeedReceiver \
 *     --es base_url "https://api.example.com" \
 *     --es api_key "deadbeef..." \
 *     --ei counter_id 1 \
 *     --es fe_url "http://mock.example:8080/mock"
 *
 * The runtime `BuildConfig.DEBUG` guard below ignores the broadcast in
 * non-debug builds.
 */
class DebugSeedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!BuildConfig.DEBUG) {
            Log.w(TAG, "DebugSeedReceiver fired in non-debug build — ignoring")
            return
        }
        if (intent.action != ACTION_SEED) return

        val baseUrl = intent.getStringExtra(EXTRA_BASE_URL)?.trim().orEmpty()
        val feUrl = intent.getStringExtra(EXTRA_FE_URL)?.trim().orEmpty()
        val apiKey = intent.getStringExtra(EXTRA_API_KEY)?.trim().orEmpty()
        // A missing counter_id reads as 0. The later checks treat 0 as absent.
        val counterId = intent.getIntExtra(EXTRA_COUNTER_ID, 0)
        // A missing, zero or negative meal_shift_id becomes null, so the stored params carry no
        // shift.
        val mealShiftId = intent.getIntExtra(EXTRA_MEAL_SHIFT_ID, 0).takeIf { it > 0 }

        // Decide what to write. FE URL is independent of provisioning.
        val wantProvisioning = baseUrl.isNotEmpty() || apiKey.isNotEmpty() || counterId > 0
        // Mode B is feUrl set with no provisioning fields. It writes only the FE URL and leaves
        // the stored provisioning fields untouched.
        if (feUrl.isEmpty() && !wantProvisioning) {
            Log.e(TAG, "SEED had nothing to write — pass base_url/api_key/counter_id and/or fe_url")
            return
        }
        // Passing any one provisioning field makes all three required. For example, counter_id=1
        // alone is rejected because base_url and api_key are blank.
        if (wantProvisioning && (baseUrl.isBlank() || apiKey.isBlank() || counterId <= 0)) {
            Log.e(
                TAG,
                "SEED missing required fields: baseUrl='$baseUrl' apiKey.len=${apiKey.length} counterId=$counterId",
            )
            return
        }

        // The application context outlives this receiver, so it can still be used by the coroutine
        // after onReceive has returned.
        val appContext = context.applicationContext
        // goAsync keeps the broadcast alive after onReceive returns, so the coroutine can finish
        // its writes and polling. The matching finish() must run exactly once.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val repo = ServiceLocator.configRepository(appContext)
                // The FE URL is written before the provisioning params and does not depend on
                // them.
                if (feUrl.isNotEmpty()) {
                    repo.setFeUrl(feUrl)
                    Log.i(TAG, "SEED ok — fe_url=$feUrl")
                }
                if (wantProvisioning) {
                    repo.setProvisioningParams(
                        ProvisioningParams(
                            backendBaseUrl = baseUrl,
                            internalApiKey = apiKey,
                            counterId = counterId,
                            mealShiftId = mealShiftId,
                        )
                    )
                    Log.i(
                        TAG,
                        "SEED ok — params written. Launch MainActivity via:\n" +
                            "  adb shell am start -n com.selvarix.mealcompanion/.MainActivity\n" +
                            "Its onCreate starts the FGS (which calls /provision and binds 8765).",
                    )
                    // Poll once a second until provisioning has stored a local token.
                    for (attempt in 1 until 16) {
                        delay(1000L)
                        // There are at most 15 attempts one second apart, so this polls for about
                        // 15 seconds. If no local token appears in that time, the loop ends
                        // without logging anything.
                        val cfg = repo.load()
                        if (!cfg.localToken.isNullOrBlank()) {
                            Log.i(TAG, "PROVISIONED — localToken=${cfg.localToken}")
                            Log.i(TAG, "PROVISIONED — lanToken=${cfg.lanToken}")
                            break
                        }
                    }
                }
            } catch (t: Throwable) {
                // Throwable is caught so that any failure in the repository or while polling is
                // logged, and the finally block still releases the broadcast.
                Log.e(TAG, "SEED failed", t)
            } finally {
                // This runs on success, on failure and after the poll loop, so the pending result
                // is always released.
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_SEED = "com.selvarix.mealcompanion.debug.SEED"
        const val EXTRA_BASE_URL = "base_url"
        const val EXTRA_API_KEY = "api_key"
        const val EXTRA_COUNTER_ID = "counter_id"
        const val EXTRA_MEAL_SHIFT_ID = "meal_shift_id"
        const val EXTRA_FE_URL = "fe_url"

        private const val TAG = "DebugSeedReceiver"
    }
}
