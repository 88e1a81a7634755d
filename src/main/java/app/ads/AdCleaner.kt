package app.ads

import app.subscription.AdsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Releases what an ad flow left behind once the ad is closed.
class AdCleaner {
    suspend fun release() = withContext(Dispatchers.Main) {
        // The ad is no longer on screen and nothing is loading for it.
        AdsManager.adShowing = false
        AdsManager.adLoading = false
        AdsManager.eventPayload = null
    }
}
