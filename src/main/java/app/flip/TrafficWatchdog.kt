/*
 * Each pass compares this app's received-byte counter with the previous pass, confirms a near-idle
 * interval with a probe through the proxy, and counts consecutive failed checks. Every decision
 * reads and writes shared state on the activity: its running, enabled and switching flags, the
 * recent auto-switch times, the dead-server times and the server maps. The loop only reports and
 * acts; the move itself is left to the activity's switchServer.
 */
package app.flip

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.os.SystemClock
import app.subscription.FlipProxyManager
import com.v2ray.ang.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * While the VPN runs and the watchdog is enabled, checks every 30 seconds
 * whether this app's received bytes still advance. After four quiet checks
 * that a probe through the proxy also failed, it moves to another usable
 * server, at most twice per 15 minutes.
 */
internal class TrafficWatchdog(private val activity: MainActivity) {
    suspend fun run() {
        // -1 marks an unreadable counter; a negative value on either side makes the interval count
        // as not advancing, so the proxy probe decides.
        fun readRx(): Long = try {
            // Per-UID counter: only traffic received by this app counts.
            TrafficStats.getUidRxBytes(android.os.Process.myUid())
        } catch (_: Exception) {
            -1L
        }
        var lastRx = readRx()
        var quiet = 0
        delay(30_000L)
        while (currentCoroutineContext().isActive && activity.vpnRunning && activity.watchdogEnabled) {
            if (!activity.switching) {
                val rx = readRx()
                // At least 32,768 new bytes per 30-second interval count as traffic; for example,
                // 1,000,000 then 1,020,000 gives 20,000, so the probe runs.
                val advancing = rx >= 0 && lastRx >= 0 && (rx - lastRx) >= 32_768L
                var alive = advancing
                // Too little traffic to tell: confirm with a probe through the proxy.
                if (!advancing) {
                    alive = withContext(Dispatchers.IO) {
                        FlipProxyManager.measureProxyDelay()
                    } >= 0L
                }
                // The probe can take a while, so the flags are read again and the watchdog ends
                // rather than act on stale state.
                if (!activity.vpnRunning) return
                if (!activity.watchdogEnabled || activity.switching) return
                if (alive) {
                    quiet = 0
                } else {
                    quiet++
                }
                // Four failed checks 30 seconds apart is about the two minutes named in the log
                // message.
                if (quiet >= 4) {
                    // Switching only helps when a validated non-VPN network exists.
                    val hasNet = try {
                        val cm = activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                            as ConnectivityManager
                        cm.allNetworks.any { n ->
                            val nc = cm.getNetworkCapabilities(n) ?: return@any false
                            nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                !nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                        }
                    } catch (_: Exception) {
                        // If the networks cannot be read, a usable network is assumed so switching
                        // is not blocked.
                        true
                    }
                    if (hasNet) {
                        val now = SystemClock.elapsedRealtime()
                        // Sliding 15-minute window: older switch times are dropped, and two
                        // remaining entries block another switch.
                        activity.autoSwitchTimes.removeAll { now - it > 15 * 60_000L }
                        if (activity.autoSwitchTimes.size < 2) {
                            val activeServer = activity.prefs().getString("flipActiveServer", "") ?: ""
                            // A server without a stored address is compared by its id.
                            val untried = activity.servers.keys.count { fid ->
                                activity.isServerUsable(fid) && (activity.serverAddresses[fid] ?: fid) != activeServer
                            }
                            if (untried > 0) {
                                activity.autoSwitchTimes.add(now)
                                MainActivity.log("WARN", "No data through the VPN for about 2 minutes; switching location")
                                val currentServer = activity.prefs().getString("flipActiveServer", "") ?: ""
                                // Reverse lookup from the active address to a server id; the first
                                // match wins if several share it.
                                val deadId = activity.serverAddresses.entries.firstOrNull { it.value == currentServer }?.key
                                if (deadId != null) {
                                    activity.deadServerTimes[deadId] = now
                                }
                                activity.prefs().edit().remove("flipLastGood").apply()
                                activity.switchServer()
                                return
                            }
                        }
                        // A refused switch restarts the count, so four more quiet checks are
                        // needed before trying again.
                        quiet = 0
                    }
                }
                // While a switch is in progress the baseline is not updated.
                lastRx = rx
            }
            delay(30_000L)
        }
    }
}
