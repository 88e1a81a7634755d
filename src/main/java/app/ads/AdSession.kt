package app.ads

import app.subscription.AccountSync
import app.subscription.AccountTask
import app.tasks.SuspendTask
import com.v2ray.ang.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// The two ends of a rewarded ad (ActionRunner kinds 0 and 1, through MainActivity.startConnection and
// resetConnection). The ad plays in an ad session (/api/ad/start) on the running tunnel, or on a connection made
// for it; afterwards the session ends (/api/ad/end) and the ad's routing and flags are released.

internal suspend fun MainActivity.openAdSession() {
    // An interrupted ad session goes on under its request id.
    if (!AccountSync.hasActiveAdSession()) AccountSync.startAdSession(AccountSync.getRemainingSeconds() <= 0)
    if (!vpnRunning || !tunnelUp) {
        startConnection()
        while (busy) delay(250L)
    }
    // The account step posts /api/ad/start while an ad session is pending; a repeat of the connect's own
    // opens nothing new. The reply says whether the tunnel exists only for the ad (adOnly).
    if (vpnRunning) withContext(Dispatchers.IO) { AccountSync.ensureAccount(this@openAdSession) }
    isAdOnly = AccountSync.getPref("adOnly") == "true"
}

@Suppress("UNCHECKED_CAST")
internal suspend fun MainActivity.closeAdSession() {
    // AccountTask mode 2 ends the ad session; an end that fails stays pending for the next account sync.
    withContext(Dispatchers.IO, AccountTask(this, null, 2) as suspend CoroutineScope.() -> Any?)
    // SuspendTask kind 4 clears the ad's routing and releases the ad flags (AdCleaner).
    coroutineScope { (SuspendTask(AdCleaner(), null, 4) as suspend CoroutineScope.() -> Any?)(this) }
}
