/*
 * Wraps one of two background jobs as a suspend function that withContext or withTimeout can run.
 * Kind 0 loads an interstitial ad and resumes with whatever InterstitialLoadCallback hands to the
 * continuation. Any other kind syncs the account: it runs AccountTask mode 4 on the IO dispatcher,
 * may restart and connect the main activity, and then calls finishAccountSync.
 */
package app.subscription

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.v2ray.ang.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class AdLoader(
    private val kind: Int,
    private val activity: Activity,
    private val testMode: Boolean,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(
        scope: CoroutineScope,
    ): Any? =
        if (kind == 0) {
            loadInterstitial()
        } else {
            syncAccount()
        }

    /**
     * The coroutine stays suspended until InterstitialLoadCallback resumes the continuation, so
     * only a caller's withTimeout bounds the wait.
     */
    private suspend fun loadInterstitial(): Any? =
        suspendCancellableCoroutine { continuation ->
            val adUnitId =
                if (testMode) {
                    "ca-app-pub-3940256099942544/1033173712"
                } else {
                    "YOUR_INTERSTITIAL_AD_UNIT_ID"
                }
            InterstitialAd.load(
                activity,
                adUnitId,
                AdRequest.Builder().build(),
                InterstitialLoadCallback(continuation),
            )
        }

    private suspend fun syncAccount() {
        // The cast runs before the try, so a non-MainActivity throws out without the log line or
        // finishAccountSync.
        val main = activity as MainActivity
        try {
            withContext(
                Dispatchers.IO,
                BackgroundTask(main, null, 4),
            )
            if (testMode && main.needsRestart()) {
                main.restart()
            }
            // A second connect is not started while one is in progress or already up.
            if (!main.connecting && !main.connected) {
                main.connect(false)
            }
            MainActivity.log("INFO", "Account synchronized")
        } catch (e: Exception) {
            MainActivity.log("WARN", "Account unavailable: ${e.javaClass.simpleName}")
        }
        main.finishAccountSync()
    }
}
