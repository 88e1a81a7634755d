/*
 * As kind 0 it is the tail of the connect ad flow. It clears the SOCKS ad routing within 8 s,
 * reconnects the service when the flag is set or the service is active, then clears adLoading and
 * fires onAdFlowFinished. Any other kind loads a rewarded ad and suspends until
 * RewardedLoadCallback resumes it.
 */
package app.subscription

import android.app.Activity
import app.flip.LogStore as AppLog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import app.subscription.AccountSync as ServiceController

class WebViewCleanup(
    private val kind: Int,
    private val activity: Activity,
    private val adConfig: Ref.BooleanRef,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(
        scope: CoroutineScope,
    ): Any? =
        if (kind == 0) {
            cleanup()
        } else {
            loadAd()
        }

    private suspend fun cleanup() {
        try {
            // On a timeout, withTimeoutOrNull returns null instead of throwing, so a slow clear
            // simply moves on; other exceptions only produce a log line.
            withTimeoutOrNull(8_000L) { clearSocksAdRouting() }
        } catch (e: Exception) {
            AppLog.log("ADS", "WebView proxy cleanup failed")
        }
        try {
            if (adConfig.element || ServiceController.isActive()) {
                ServiceController.reconnect(activity)
            }
        } finally {
            // The ad flow is over, whether the reconnect succeeded or not.
            AdsManager.adLoading = false
            AdsManager.onAdFlowFinished?.invoke()
        }
    }

    private suspend fun loadAd(): Any? =
        suspendCancellableCoroutine { continuation ->
            val adUnitId = if (adConfig.element) "ca-app-pub-3940256099942544/5224354917" else "YOUR_REWARDED_AD_UNIT_ID"
            RewardedAd.load(
                activity,
                adUnitId,
                AdRequest.Builder().build(),
                RewardedLoadCallback(continuation),
            )
        }
}
