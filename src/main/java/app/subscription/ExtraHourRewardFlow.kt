/*
 * Carries out one rewarded-ad session. It routes ad traffic through the VPN, gathers consent,
 * initializes ads if needed, fetches a session JSON and loads a rewarded ad, then shows it.
 * Outcomes go back to the caller through the statusText and messageText refs, while failures are
 * thrown as IllegalStateException with user-facing text. The session's "test" field picks the
 * confirmation path. Non-test rewards are confirmed by polling the server with the nonce. Test
 * rewards are confirmed by awaiting the Deferred that RewardEarnedListener may store in usedRef.
 * The cbCalled flag, handed to that listener, decides whether any reward was earned at all.
 */
package app.subscription

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ads.RewardEarnedListener
import app.flip.ActionRunner
import app.flip.LogStore as AppLog
import app.flip.ResultSupplier
import app.tasks.SuspendTask
import com.v2ray.ang.ui.MainActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class ExtraHourRewardFlow(
    private val state: ActionRunner,
    private val activity: Activity,
    private val rewardFlag: Ref.BooleanRef,
    private val lifecycleOwner: LifecycleOwner,
    private val statusText: Ref.ObjectRef<String>,
    private val messageText: Ref.ObjectRef<String>,
    private val onFinished: ResultSupplier
) {

    suspend fun invoke() {
        state.run()
        AdsManager.rewardFlag = true
        withTimeout(10000L) { startSocksAdRouting() }
        AppLog.log("ADS", "Java HTTP and WebView routes use the VPN proxy")
        // gatherConsent receives the raw continuation, so the flow continues only once it resumes
        // it.
        suspendCoroutineUninterceptedOrReturn<Unit> { AdsManager.gatherConsent(activity, it) }
        if (!AdsManager.initialized) {
            // Initialization runs only when AdsManager reports it is not initialized, and it is
            // limited to 20 s.
            withTimeout(20000L, SuspendTask(activity, null, 3) as suspend CoroutineScope.() -> Any?)
        }
        val session: JSONObject = withContext(Dispatchers.IO) { AdsManager.requestRewardSession(activity) }
        // optBoolean yields false when "test" is missing, which selects the server-polling path
        // below.
        rewardFlag.element = session.optBoolean("test")
        AdsManager.updateState("loading", "Finding an ad for you. Please wait\u2026", rewardFlag.element)
        AppLog.log("ADS", "Reward: requesting Google ad through verified VPN")
        val rewardedAd: RewardedAd = withTimeout(45000L) { WebViewCleanup(1, activity, rewardFlag).invoke(this) as RewardedAd }
        // The VPN state is checked again after loading, because the load can take up to 45 s.
        if (!(activity as MainActivity).running || !activity.verified) {
            throw IllegalStateException("VPN could not connect for the ad. Try another location.")
        }
        // The ad is shown only while the lifecycle is at least RESUMED, meaning the screen is in
        // the foreground.
        if (lifecycleOwner.lifecycle.currentState < Lifecycle.State.RESUMED) {
            throw IllegalStateException("Return to Flip to watch an ad.")
        }
        // getString throws if userId or nonce is absent. The caller shows that exception's message
        // only if it is short and has no link.
        if (!session.optBoolean("offline")) {
            val userId = session.getString("userId")
            val nonce = session.getString("nonce")
            rewardedAd.setServerSideVerificationOptions(
                ServerSideVerificationOptions.Builder().setUserId(userId).setCustomData(nonce).build()
            )
        }
        val cbCalled = Ref.BooleanRef();
        val usedRef = Ref.ObjectRef<Deferred<Boolean>?>();
        AdsManager.updateState("showing", "", rewardFlag.element)
        // This flag is reset in finally, so it clears even when show throws or the coroutine is
        // cancelled.
        AdsManager.adShowing = true
        try {
            // Suspends until the full-screen ad is closed.
            suspendCancellableCoroutine<Unit> { continuation ->
                rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Both callbacks resume the same continuation. The isActive check stops a
                        // second resume, which would throw.
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                }
                rewardedAd.show(activity, RewardEarnedListener(cbCalled, rewardFlag, usedRef, activity, session))
            }
        } finally {
            AdsManager.adShowing = false
        }
        // A dismissed or failed ad with no earned reward ends quietly as "closed" rather than as
        // an error.
        if (!cbCalled.element) { statusText.element = "closed"; messageText.element = "Complete an ad to receive extra time."; return }
        if (!rewardFlag.element) {
            AdsManager.updateState("verifying", "Confirming your extra hour…", (false))
            // Poll the server until it confirms the reward.
            var verified = false
            // There are at most 12 checks, and a 2.5 s delay follows every unverified one,
            // including the last. The worst case is therefore 30 s of waiting plus the request
            // time, well inside the caller's 180 s limit.
            repeat(12) {
                if (!verified) {
                    verified = try {
                        val nonce = session.getString("nonce")
                        withContext(Dispatchers.IO) { AdsManager.checkReward(activity, nonce) }.optBoolean("rewardVerified")
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that a timeout or cancel is not counted as a
                        // failed check.
                        throw e
                    } catch (e: Exception) {
                        // Any other failure counts as one unverified attempt, and polling
                        // continues.
                        false
                    }
                    if (!verified) delay(2500L)
                }
            }
            // An unconfirmed reward is reported as "pending", not as an error, and onFinished is
            // still notified.
            statusText.element = if (!verified) "pending" else "success"
            messageText.element = if (!verified) "Your ad is complete. Your hour will appear once verification finishes." else "1 hour added. Enjoy your connection!"
            onFinished.notifyResult()
            return
        }
        // On the test path, success requires both a stored Deferred and a true result from it.
        // Otherwise the same "rewards are full" error is thrown.
        val _k = usedRef.element ?: throw IllegalStateException("Your saved test rewards are full. Connect to synchronize them first."); if (!_k.await()) throw IllegalStateException("Your saved test rewards are full. Connect to synchronize them first."); statusText.element = "success"; messageText.element = "1 hour added. Enjoy your connection!"; onFinished.notifyResult()
    }
}
