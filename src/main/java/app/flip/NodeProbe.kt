package app.flip

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import app.subscription.AppPreferences
import app.subscription.BannerFetcher
import app.subscription.Route as DialRoute
import app.subscription.FlipProxyManager
import app.subscription.TimedResult
import app.flip.util.PortUtils
import com.v2ray.ang.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

/**
 * One-shot tasks keyed by [kind]: 0 records the exit location, 1 runs the
 * background fetch for the number in [node], 2 logs a node's country, and
 * any other kind measures TCP connect latency to [node] on port [id].
 */
internal class NodeProbe(private val kind: Int, private val activity: MainActivity, private val node: String, private val id: Int = 0) {
    // Kind 2 (log a tested node's country) in the form ServerPingTask uses.
    constructor(activity: MainActivity, node: String, id: Int) : this(2, activity, node, id)

    suspend operator fun invoke(): Any = run()

    suspend fun run(): Any = when (kind) {
        0 -> {
            val v = withContext(Dispatchers.IO) {
                FlipProxyManager.socksTrace()
            }
            // Only the check that is still pending may publish its result.
            if (activity.exitCheckNode == node) {
                activity.exitCheckedAt = SystemClock.elapsedRealtime()
                activity.exitStatus = if (v != null) JSONObject().put("phase", "ready").put("code", v.first).put("colo", v.second)
                else JSONObject().put("phase", "failed")
                MainActivity.log("INFO", if (v != null) "Exit location verified: ${v.first} ${v.second}" else "Exit location lookup failed")
                activity.refreshUi()
            }
            Unit
        }
        1 -> {
            // A non-numeric node or a failed fetch is ignored; this kind always yields Unit.
            try {
                val port = node.toInt()
                withContext(Dispatchers.IO) { BannerFetcher.fetch(activity, port) }
            } catch (_: Exception) {
            }
            Unit
        }
        2 -> {
            // "ZZ" is the placeholder for a country that is not known yet.
            if (activity.countryCode == "ZZ") { activity.countryCode = node }
            // id is zero-based; the log numbers nodes from 1.
            MainActivity.log("TEST", "Node ${id + 1}: ${MainActivity.countryName(node)}")
            activity.refreshUi()
        }
        else -> {
            var result = measure()
            // No direct route answered: measure through the local proxy instead.
            if (result.millis < 0L) {
                // The configured SOCKS port, defaulting to 10808, plus one when that port is not
                // shared.
                val socksPort = AppPreferences.store.getString("pref_socks_port")
                val dl = FlipProxyManager.measureProxyDelay(PortUtils.parsePort(10808, socksPort) +
                        (if (!PortUtils.sharesSocksPort()) 1 else 0), 0, 14)
                // A failed tunnel probe keeps the reason from the direct attempt.
                result = TimedResult(dl, if (dl >= 0L) "tunnel" else result.reason)
            }
            result
        }
    }

    private suspend fun measure(): TimedResult {
        val cm = activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val active = cm.activeNetwork
        // Usable non-VPN networks, ranked: the active one, then validated, then Wi-Fi.
        val candidates = cm.allNetworks
            .mapNotNull { n ->
                val c = cm.getNetworkCapabilities(n) ?: return@mapNotNull null
                if (!c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                    c.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                ) return@mapNotNull null
                // Active scores 100, validated 10, Wi-Fi 1: an active validated cellular network
                // (110) outranks an inactive validated Wi-Fi (11).
                n to ((if (n == active) 100 else 0) + (if (c.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) 10 else 0) +
                    (if (c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) 1 else 0))
            }
            .sortedByDescending { it.second }
            .map { it.first }
            .map { n -> DialRoute({ host: String -> n.getAllByName(host).toList() }, { n.socketFactory.createSocket() }) }
        // Checked before networks, so a bad endpoint reports invalid_endpoint even when offline.
        if (node.isBlank() || id !in 1..0xffff) return TimedResult("invalid_endpoint")
        if (candidates.isEmpty()) return TimedResult("no_network")
        // Overall budget for resolving and dialing on all networks.
        val deadline = 6500 * 1_000_000L + System.nanoTime()
        // Holds the latest failure kind, returned when nothing connects.
        var reason = "unreachable"
        for (route in candidates) {
            // Resolve on this network; at most two distinct addresses are dialed.
            val addrs = try {
                route.resolve(node).distinct().take(2)
            } catch (_: Exception) {
                reason = "dns"; continue
            }
            for (ip in addrs) {
                // Up to two dials per address; the median is reported.
                val samples = mutableListOf<Long>()
                for (attempt in 0 until 2) {
                    val remainingMs = ((deadline - System.nanoTime()) / 1_000_000).toInt()
                    if (remainingMs <= 0) {
                        // Budget spent: report what was measured so far, otherwise the last
                        // failure.
                        return if (samples.isEmpty()) TimedResult(reason)
                        else TimedResult(samples.sorted()[samples.size / 2], "ok")
                    }
                    try {
                        route.openSocket().use { s ->
                            val t0 = System.nanoTime()
                            // Each dial waits at most 2.5 seconds, less when the budget is nearly
                            // spent.
                            s.connect(InetSocketAddress(ip, id), minOf(remainingMs, 2500))
                            // Floored at 1 ms so a success is never reported as 0.
                            samples.add(maxOf(1L, (System.nanoTime() - t0) / 1_000_000))
                        }
                    } catch (e: SocketTimeoutException) {
                        reason = "timeout"
                    } catch (e: Exception) {
                        reason = "unreachable"
                    }
                    // A failed first dial ends sampling of this address.
                    if (samples.isEmpty()) break
                }
                // With two samples, index size/2 picks the slower one; the first address that
                // answers wins.
                if (samples.isNotEmpty()) return TimedResult(samples.sorted()[samples.size / 2], "ok")
            }
        }
        return TimedResult(reason)
    }
}

// The settings object under the name this file reads it by.
private val AppPreferences.store: AppPreferences get() = this

/** The latency probe (kind 3 and up) as a coroutine block giving its TimedResult. */
@Suppress("UNUSED_PARAMETER")
internal fun NodeProbe(activity: MainActivity, node: String, id: Int, completion: Continuation<*>?, kind: Int): suspend CoroutineScope.() -> TimedResult =
    { NodeProbe(kind, activity, node, id).run() as TimedResult }
