package app.flip

import app.subscription.AccountSync
import app.subscription.DelayCalculator
import com.v2ray.ang.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes the saved location list from the account service. Returns true only when a non-blank
 * list differs from the saved one and was stored (sealed, like VpnConnectionJob kind 2 stores it).
 * Kind 2 is the only kind used.
 */
internal class LocationsUpdateJob(
    private val activity: MainActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val fresh = AccountSync.getLocations()
        if (fresh.isBlank()) return false
        val prefs = activity.prefs()
        val saved = prefs.getString("remoteLocationsSealed", null)?.let {
            // A saved list that cannot be opened counts as different, so it is replaced.
            runCatching { DelayCalculator.defaultInstance.decrypt(it, "locations") }.getOrNull()
        }
        if (saved == fresh) return false
        prefs.edit()
            .putString("remoteLocationsSealed", DelayCalculator.defaultInstance.encrypt(fresh, "locations"))
            .remove("remoteLocations")
            .apply()
        return true
    }
}
