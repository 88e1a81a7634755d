package jobs

import app.subscription.BannerFetcher
import com.v2ray.ang.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Banner download launched by ActivityTask (kind 5): fetches the banner image as a data URI,
 * keeps it in prefs under "banner_<bannerKey>" and marks the key saved; the next push carries it
 * with its banner (attachImages). A failure is only logged; ActivityTask retries it after two
 * minutes.
 */
internal class ActivityJob(
    private val activity: MainActivity,
    private val bannerKey: String,
    private val bannerId: String,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    companion object {
        /** Puts each saved banner's data URI into its entry of the wallet that goes to the page. */
        @JvmStatic
        fun attachImages(activity: MainActivity, wallet: JSONObject) {
            val banners = wallet.optJSONArray("banners") ?: return
            for (i in 0 until banners.length()) {
                val banner = banners.optJSONObject(i) ?: continue
                // The key ActivityTask gives the banner: its id and the digits of its update time.
                val key = banner.optString("id") + "-" + banner.optString("updated").filter { it in '0'..'9' }.take(20)
                if (key in activity.savedBannerKeys) banner.put("dataUri", activity.prefs().getString("banner_$key", null))
            }
        }
    }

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
