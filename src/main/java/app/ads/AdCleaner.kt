package app.ads

import app.subscription.AdsManager
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.withContext

// Releases what an ad flow left behind once the ad is closed.
class AdCleaner {
    suspend fun release() = withContext(Dispatchers.Main) {
        // The ad is no longer on screen and nothing is loading for it. The reward's last phase
        // stays in eventPayload for the page.
        AdsManager.adShowing = false
        AdsManager.adLoading = false
    }

    // The form the first build's hand-written frames call: runs release() with the given frame as its continuation.
    @JvmName("releaseFrom")
    fun release(continuation: Continuation<Any?>): Any? =
        (suspend { release() }).startCoroutineUninterceptedOrReturn(continuation)
}
