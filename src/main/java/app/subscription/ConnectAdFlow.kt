package app.subscription

import android.app.Activity
import android.content.SharedPreferences
import android.os.SystemClock
import app.display.InterstitialShowTask
import app.startup.ActivityTask
import app.util.AppLog
import app.flip.ResultSupplier
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class ConnectAdFlow(
    private val activity: Activity,
    private val adsEnabledFlag: ResultSupplier,
    private val lifecycleOwner: androidx.lifecycle.u_2,
    private val preferences: SharedPreferences,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope,
    ) {
        // This stays false unless the background task finishes, and WebViewCleanup reads it to
        // decide whether to reconnect.
        val config = Ref.BooleanRef()

        try {
            try {
                ServiceController.applySettings(ServiceController.loadSettings())
                withContext(
                    Dispatchers.IO,
                    BackgroundTask(activity, null, 0),
                )
                config.element = true
                z5.y_2.B(
                    10_000L,
                    DelayProbe(2, null, 0),
                )
                AdsManager.prepare(activity)
                if (!AdsManager.ready) {
                    z5.y_2.B(
                        20_000L,
                        ActivityTask(activity, null, 3),
                    )
                }
                // Test mode is on when the key is absent.
                val testMode = ServiceController.config().optBoolean("adsTestMode", true)
                AppLog.log("ADS", "Connect ad: requesting Google ad after account sync")
                // The nullable cast lets a null result through without throwing.
                val ad = z5.y_2.B(
                    10_000L,
                    AdLoader(
                        0,
                        activity,
                        testMode,
                    ),
                ) as G2.a_2?
                if (
                    adsEnabledFlag.get() as Boolean &&
                    lifecycleOwner.e().d.compareTo(androidx.lifecycle.o_2.RESUMED) >= 0 &&
                    ServiceController.canShowInterstitial()
                ) {
                    SystemClock.elapsedRealtime()
                    // The timestamp is saved before the show starts, so it is kept even if showing
                    // fails.
                    preferences
                        .edit()
                        .putLong("lastInterstitial", System.currentTimeMillis())
                        .apply()
                    AdsManager.interstitialShowing = true
                    try {
                        z5.y_2.B(
                            120_000L,
                            InterstitialShowTask(ad, activity, null, 11),
                        )
                    } finally {
                        // The flag is cleared even if the show throws or is cancelled.
                        AdsManager.interstitialShowing = false
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not logged as a skipped ad and still reaches
                // the outer finally.
                throw e
            } catch (e: Exception) {
                // Only HTTP failures carry a status code. Every other failure gets a generic hint.
                val reason = when (e) {
                    is HttpStatusException -> "HTTP ${e.code}"
                    else -> "check account route diagnostics"
                }
                AppLog.log("ADS", "Connect ad skipped: ${e.javaClass.simpleName}; $reason")
            }
        } finally {
            // Cleanup runs even when the flow is cancelled.
            finish(config)
        }
    }

    private suspend fun finish(
        config: Ref.BooleanRef,
    ) {
        // NonCancellable lets cleanup suspend in a cancelled coroutine. Without it, withContext
        // would throw before the cleanup ran.
        withContext(
            NonCancellable,
            WebViewCleanup(
                0,
                activity,
                config,
            ),
        )
    }
}
