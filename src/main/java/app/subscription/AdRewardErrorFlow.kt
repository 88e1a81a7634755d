/*
 * Runs the rewarded-ad flow under a three-minute limit and turns how it ends into a final status
 * and message that it publishes through AdsManager. The status and message start as a failure, and
 * ExtraHourRewardFlow receives the same refs so that it can overwrite them. Cleanup happens in the
 * finally block in a fixed order: clear the reward flag, run showAd without cancellation, clear
 * rewardJob, then publish the state.
 */
package app.subscription

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import app.flip.ActionRunner
import app.flip.LogStore as AppLog
import app.flip.ResultSupplier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.jvm.internal.Ref

internal class AdRewardErrorFlow(
    private val state: ActionRunner,
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner,
    private val vpnConnector: ResultSupplier,
    private val showAd: ActionRunner
) {

    suspend fun invoke() {
        // These refs start as the failure result, so any exit that leaves them untouched reports
        // "error" with this message.
        val statusRef = Ref.ObjectRef<String>();
        statusRef.element = "error"
        val messageRef = Ref.ObjectRef<String>();
        messageRef.element = "The ad could not be loaded through VPN. Please try again."
        val extraFlag = Ref.BooleanRef()
        AdsManager.rewardFlag = false; AdsManager.emitRewardEvent("loading", "Connecting securely to find your ad…", (false))
        try {
            val flow = ExtraHourRewardFlow(state, activity, extraFlag, lifecycleOwner, statusRef, messageRef, vpnConnector)
            // Inner withTimeout calls rethrow TimeoutCancellationException up through here. A 10 s
            // routing timeout inside the flow therefore also lands in the first catch and shows
            // the timed-out message.
            withTimeout(180000L) { flow.invoke() }
        } catch (e: TimeoutCancellationException) {
            // This catch must precede the CancellationException catch because
            // TimeoutCancellationException is a subclass of it. Only the message changes here, so
            // the status stays "error".
            messageRef.element = "The ad session timed out. Please try again."
        } catch (e: CancellationException) {
            // A plain cancellation is not treated as a failure: the state returns to "idle" with
            // no message.
            statusRef.element = "idle"; messageRef.element = ""
        } catch (e: Exception) {
            AppLog.log("ADS", "Reward failed before/displaying ad: ".plus(e.javaClass.simpleName))
            // Only short messages without links are shown to the user.
            messageRef.element = e.message?.takeIf { it.length < 180 && !it.contains("://") } ?: messageRef.element
        } finally {
            AdsManager.rewardFlag = false
            // NonCancellable lets showAd still run after this coroutine has been cancelled or has
            // timed out.
            withContext(NonCancellable) { showAd.run() }
            AdsManager.rewardJob = null
            // extraFlag carries the session's test flag, which the inner flow writes.
            AdsManager.updateState(statusRef.element, messageRef.element, (extraFlag.element))
        }
    }
}
