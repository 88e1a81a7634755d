/*
 * Every 15 seconds while the scope is active, checks the connection, but only when the activity is
 * connected and not switching. Every fourth such check it also syncs the account if consent was
 * given, refreshes when needed and switches server when a switch is pending and auto-switch is on.
 */
package app.flip

import com.v2ray.ang.ui.MainActivity
import app.subscription.AccountSync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ConnectionWatchdog(private val activity: MainActivity) {
    suspend fun run(scope: CoroutineScope) {
        var tick = 0
        while (scope.isActive) {
            delay(15_000L)
            if (activity.isConnected && !activity.isSwitching) {
                MainActivity.checkConnection(activity)
                // Ticks count only checked passes, so the fourth-tick work follows connected time
                // rather than wall time.
                tick++
                // Every fourth tick run the slower periodic checks
                if (tick % 4 == 0) {
                    if (AccountSync.hasConsent()) activity.syncAccount(false)
                    if (activity.needsRefresh()) activity.refresh()
                    if (activity.autoSwitchEnabled && activity.switchPending) MainActivity.switchServer(activity, false)
                }
            }
        }
    }
}
