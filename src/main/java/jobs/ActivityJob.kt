package jobs

import app.subscription.BannerFetcher
import com.v2ray.ang.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Banner download launched by ActivityTask (kind 5): fetches the banner image as a data URI,
 * keeps it in prefs under "banner_<bannerKey>" and marks the key saved. A failure is only logged;
 * ActivityTask retries it after two minutes.
 */
internal class ActivityJob(
    private val activity: MainActivity,
    private val bannerKey: String,
    private val bannerId: String,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.bannerLastAttempts[bannerKey] = System.currentTimeMillis()
        try {
            @Suppress("UNCHECKED_CAST")
            val dataUri = withContext(
                Dispatchers.IO,
                BannerFetcher(activity, bannerId.toInt(), null, 0) as suspend CoroutineScope.() -> Any?
            ) as String
            activity.prefs().edit().putString("banner_$bannerKey", dataUri).apply()
            activity.savedBannerKeys.add(bannerKey)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MainActivity.log("WARN", "Banner $bannerId unavailable: ${e.javaClass.simpleName}")
        } finally {
            activity.bannerDownloadsInFlight.remove(bannerKey)
        }
        activity.requestStateUpdate()
    }
}
