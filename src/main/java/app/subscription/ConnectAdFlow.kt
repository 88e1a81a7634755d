/*
 * Runs the connect-time ad sequence as one suspend call. It applies saved settings, syncs the
 * account on IO, starts SOCKS ad routing, gathers consent and starts the ads SDK if needed. It
 * then loads an interstitial and shows it only when the ad exists, ads are enabled, the screen is
 * resumed and canShowInterstitial allows it. Each network step has its own timeout, and a failure
 * that is not a cancellation ends the sequence with a log line. The outer finally always runs
 * WebViewCleanup kind 0 under NonCancellable, passing a flag that is set once the account task
 * returns.
 */
package app.subscription

import android.app.Activity
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import app.tasks.SuspendTask
import app.flip.LogStore as AppLog
import app.flip.ResultSupplier
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import app.subscription.AccountSync as ServiceController
import android.content.Context
import kotlin.coroutines.Continuation

// The account task (AccountTask) in the form withContext takes; the mode picks its work.
@Suppress("UNCHECKED_CAST")
internal fun BackgroundTask(context: Context, completion: Continuation<*>?, mode: Int) =
    AccountTask(context, completion, mode) as suspend CoroutineScope.() -> Any?

// The activity-bound task (SuspendTask) in the form withTimeout takes; case 3 starts the ads SDK.
@Suppress("UNCHECKED_CAST")
private fun ActivityTask(activity: Activity, completion: Continuation<*>?, caseIndex: Int) =
    SuspendTask(activity, completion, caseIndex) as suspend CoroutineScope.() -> Any?

class ConnectAdFlow(
    private val activity: Activity,
    private val adsEnabledFlag: ResultSupplier,
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val preferences: SharedPreferences,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope,
    ) {
        // Stays false unless the account task returned; cleanup then reconnects even if the
        // service is not active.
        val config = Ref.BooleanRef()

        try {
            try {
                ServiceController.applySettings(ServiceController.loadSettings())
                withContext(
                    Dispatchers.IO,
                    BackgroundTask(activity, null, 0),
                )
                config.element = true
                withTimeout(
                    10_000L,
                    { startSocksAdRouting() },
                )
                // The raw continuation goes to gatherConsent, and the flow resumes only when it
                // does; no timeout bounds this step.
                suspendCoroutineUninterceptedOrReturn<Unit> { AdsManager.gatherConsent(activity, it) }
                // Case 3 starts the SDK only on the first run, capped at 20 s.
                if (!AdsManager.initialized) {
                    withTimeout(
                        20_000L,
                        ActivityTask(activity, null, 3),
                    )
                }
                // A missing adsTestMode key counts as test mode.
                val testMode = ServiceController.config().optBoolean("adsTestMode", true)
                AppLog.log("ADS", "Connect ad: requesting Google ad after account sync")
                // A null result means no ad was loaded, and showing is skipped.
                val ad = withTimeout(
                    10_000L,
                    AdLoader(
                        0,
                        activity,
                        testMode,
                    ),
                ) as InterstitialAd?
                if (
                    ad != null &&
                    adsEnabledFlag.get() as Boolean &&
                    lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                    ServiceController.canShowInterstitial()
                ) {
                    SystemClock.elapsedRealtime()
                    // The wall-clock time in milliseconds is stored before showing, and apply
                    // writes it asynchronously.
                    preferences
                        .edit()
                        .putLong("lastInterstitial", System.currentTimeMillis())
                        .apply()
                    // The flag covers the whole display, and the finally clears it even on a
                    // timeout or cancellation.
                    AdsManager.adShowing = true
                    try {
                        // The coroutine resumes only when AdCallbackAdapter resumes it, with a cap
                        // of 120 s.
                        withTimeout(
                            120_000L,
                            { suspendCancellableCoroutine<Unit> { ad.fullScreenContentCallback = AdCallbackAdapter(it, 0); ad.show(activity) } },
                        )
                    } finally {
                        AdsManager.adShowing = false
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // For example, a CodedStateException with code 403 logs "HTTP 403".
                val reason = when (e) {
                    is CodedStateException -> "HTTP ${e.code}"
                    else -> "check account route diagnostics"
                }
                AppLog.log("ADS", "Connect ad skipped: ${e.javaClass.simpleName}; $reason")
            }
        } finally {
            // Cleanup runs even when the flow is cancelled.
            finish(config)
        }
    }

    // NonCancellable lets the cleanup's suspending calls run even after the parent job was
    // cancelled.
    private suspend fun finish(
        config: Ref.BooleanRef,
    ) {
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
