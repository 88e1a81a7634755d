/*
 * Runs the connect flow. It waits for any earlier VPN owner to stop, builds candidates from the
 * selected location's servers, ranks them, and tries them one at a time: start the VPN service,
 * poll the local proxy, then verify the tunnel at most twice within a 22-second budget. On success
 * it saves the server to preferences, sets the activity's connection state, restarts the session
 * and monitor jobs and completes connectResult. On failure it marks the server in failedAt and may
 * switch once to a newly chosen location's servers. When the list runs out, it appends one batch
 * of freshly fetched untried servers. profileState.element is the shared success flag, and the run
 * throws if it is still false at the end.
 */
package app.flip

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import app.subscription.AppPreferences
import app.subscription.Candidate
import app.subscription.CandidateRanker
import app.subscription.CoreManager
import app.subscription.FlipProxyManager as DelayProbe
import app.subscription.FlipProxyManager
import app.subscription.SessionBootstrap
import app.subscription.SessionBootstrap as SessionCallback
import com.v2ray.ang.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray

/**
 * The Flip connect pipeline: wait for any previous VPN to stop, then walk
 * through ranked candidates until one passes tunnel verification.
 */
class FlipConnectCoroutine(
    private val activity: MainActivity,
    private val profileState: Ref.BooleanRef,
) {
    /**
     * Suspends until a candidate is verified or every candidate is used up. It throws
     * IllegalStateException on failure, and ensureActive calls inside the loop let cancellation
     * stop it between steps.
     */
    suspend fun run(scope: CoroutineScope) {
        val previousPid = AppPreferences.getString("flip_vpn_owner_pid")
        if (!previousPid.isNullOrBlank()) {
            MainActivity.log("INFO", "Waiting for the previous VPN service to close")
            if (!activity.awaitPreviousVpnStopped()) {
                throw IllegalStateException("Previous connection could not stop. Try Disconnect again.")
            }
        }
        // The release wait gets at most 1.2 s, and a timeout is ignored, so the flow goes on
        // either way.
        withTimeoutOrNull(1200) { activity.waitForServiceRelease() }
        // Holds server ids, or the raw server string when no id is mapped. Refreshed lists use it
        // to skip servers that were already tried.
        val triedServers = LinkedHashSet<String>()
        val pendingSelection = activity.currentLocationSelection()
        if (!pendingSelection.isNullOrBlank()) {
            activity.applyLocations(pendingSelection, false)
        }
        // Servers are loaded with false first, and with true only when that list is empty.
        val locationServers = activity.loadServers(false).ifEmpty { activity.loadServers(true) }
        val servers = locationServers.filter { activity.isRealCandidateServer(it) }
        if (servers.isEmpty()) throw IllegalStateException("No connections in this location. Try Automatic.")
        val startedAt = SystemClock.elapsedRealtime()
        val network = activity.networkKey()
        // In AUTO the order handed to the ranker is randomized; other locations keep their loaded
        // order.
        val candidates = if (activity.selectedLocation == "AUTO") servers.shuffled() else servers
        val entries = candidates.map { server ->
            val id = activity.serverIds[server] ?: server
            // A cached ping only counts if it was measured on the current network
            val ping = (if (activity.pingNetworks[server] == network) activity.pingResults[server] else null) ?: -1L
            Candidate(server, id, ping, activity.pingedAt[server] ?: 0L, activity.failedAt[server] ?: 0L)
        }
        val lastGood = activity.prefs.getString("flipLastGood", "") ?: ""
        // After ranking, a ping counts only if it was measured at most 120 s before startedAt. For
        // example, a ping from 90 s ago keeps its value, while one from 150 s ago, one never
        // measured (pingedAt 0) or one with a future timestamp becomes -1.
        val passiveRanks = CandidateRanker.rank(startedAt, lastGood, entries).map { candidate ->
            val age = startedAt - candidate.pingedAt
            val ping = if (candidate.pingedAt > 0L && age in 0L..120_000L) candidate.ping else -1L
            candidate.server to ping
        }.toMutableList()
        MainActivity.log("INFO", "Fast connect: ${passiveRanks.size} cached candidates; no full scan required")
        // The list can grow or be cut inside the loop, so the while condition reads its size on
        // every pass.
        var index = 0
        var locationFetch: Deferred<String?>? = null
        var fullRefreshDone = false
        var listReplaced = false
        while (index < passiveRanks.size) {
            val attempt = index + 1
            val server = passiveRanks[index].first
            scope.ensureActive()
            // If the stored recents are malformed JSON, an empty list is used.
            val recents = try {
                JSONArray(activity.prefs.getString("flipRecents", "[]"))
            } catch (e: Exception) {
                JSONArray()
            }
            val serverId = activity.serverIds[server] ?: server
            triedServers.add(serverId)
            // Builds the new recents list with the current id first, then older ids without
            // duplicates, capped at 12 entries. It is saved only when this candidate connects.
            val updatedRecents = JSONArray().put(serverId)
            for (i in 0 until recents.length()) {
                if (recents.optString(i) != serverId && updatedRecents.length() < 12) {
                    updatedRecents.put(recents.optString(i))
                }
            }
            // "ZZ" is used when the server has no known country.
            activity.connectingCountry = activity.serverCountries[server] ?: "ZZ"
            activity.connectionState = "connecting"
            activity.showStatus(
                "Connecting",
                "Securing your connection to ${MainActivity.countryName(activity.connectingCountry)}…"
            )
            MainActivity.log("INFO", "Starting candidate $attempt: ${MainActivity.countryName(activity.connectingCountry)}")
            SessionBootstrap.register(activity, SessionCallback(activity, true))
            // The generation is read before the service starts, so a change during this attempt
            // makes the result below count as a failure.
            val generation = SessionBootstrap.getState("connectionGeneration")
            activity.candidateSignal = CompletableDeferred()
            DelayProbe.reset()
            CoreManager.selectServer(activity, server)
            // The 22 s budget starts before the service start, so a slow start (up to 8 s) leaves
            // less time for proxy polling and verification.
            val verifyDeadline = SystemClock.elapsedRealtime() + 22_000
            // Only a literal true counts as started; a timeout (null) or false goes to the warning
            // branch.
            val serviceStarted = withTimeoutOrNull(8000) { activity.startVpnService() } == true
            if (serviceStarted) {
                // Give the local proxy up to 2.5 s to come up before verifying
                val pollUntil = minOf(verifyDeadline, SystemClock.elapsedRealtime() + 2500)
                while (SystemClock.elapsedRealtime() < pollUntil) {
                    if (withContext(Dispatchers.IO) { FlipProxyManager.isLocalProxyReady() }) break
                    scope.ensureActive()
                    delay(150)
                }
                var latency = -1L
                var verifyCount = 0
                while (verifyCount < 2) {
                    val remaining = verifyDeadline - SystemClock.elapsedRealtime()
                    if (remaining <= 0L) break
                    delay(if (verifyCount == 0) 150L else 300L)
                    scope.ensureActive()
                    // The first probe may take up to 10 s and the second up to 7 s, each capped by
                    // the time left and floored at 1 ms. For example, with 4000 ms left, the
                    // second probe gets 4000 ms.
                    val timeoutMs = minOf(if (verifyCount == 0) 10_000L else 7_000L, remaining).toInt().coerceAtLeast(1)
                    latency = withContext(Dispatchers.IO) { FlipProxyManager.verifyTunnel(timeoutMs) }
                    verifyCount++
                    val result = if (latency >= 0L) {
                        "$latency ms"
                    } else {
                        "no response \u00b7 ${FlipProxyManager.lastProbeError}"
                    }
                    MainActivity.log("INFO", "Tunnel verification $verifyCount: $result")
                    if (latency >= 0L) break
                }
                // A response is not enough on its own: the connection generation must also be
                // unchanged since this attempt began. Otherwise control falls through to the
                // failure handling below.
                if (latency >= 0L && SessionBootstrap.getState("connectionGeneration") == generation) {
                    activity.failedAt.remove(server)
                    activity.prefs.edit().putString("flipLastGood", serverId)
                        .putString("flipActiveServer", serverId).putString("flipRecents", updatedRecents.toString())
                        .apply()
                    activity.prefs.edit().remove("flipFirstRun").apply()
                    profileState.element = true
                    activity.isConnected = true
                    activity.tunnelActive = true
                    // Stores the traffic total at connect time as the baseline for this session.
                    activity.trafficAtConnect = activity.trafficTotal
                    activity.connectedAt = SystemClock.elapsedRealtime()
                    activity.disconnectRequested = false
                    activity.connectionState = "connected"
                    activity.activeCountry = activity.serverCountries[server] ?: "ZZ"
                    activity.activePing = -1L
                    activity.prefs.edit().putString("activeCountry", activity.activeCountry)
                        .putLong("activePing", activity.activePing).apply()
                    MainActivity.log(
                        "INFO",
                        "Connected: ${MainActivity.countryName(activity.activeCountry)}; HTTPS verification $latency ms"
                    )
                    activity.showStatus("Connected", "Your connection is protected.")
                    activity.onTunnelConnected()
                    // Each existing job is cancelled before it is replaced, so only one session
                    // job and one monitor job run.
                    activity.sessionJob?.cancel()
                    activity.sessionJob = activity.lifecycleScope.launch { activity.trackSession() }
                    SessionBootstrap.markConnected()
                    activity.monitorJob?.cancel()
                    activity.monitorJob = activity.lifecycleScope.launch { activity.monitorConnection() }
                    // Leaving the loop with profileState set to true skips the final throw.
                    activity.connectResult?.complete(true)
                    break
                }
            } else {
                MainActivity.log("WARN", "Candidate $attempt: service start timed out or failed")
            }
            // Reached after a failed service start, failed verification or a generation change.
            activity.failedAt[server] = SystemClock.elapsedRealtime()
            // The failed attempt's service must stop before the next candidate starts; if it does
            // not, the whole run fails.
            if (!activity.awaitPreviousVpnStopped()) {
                throw IllegalStateException("Previous connection could not stop. Try Disconnect again.")
            }
            // The background location fetch starts on the first failure and is reused afterwards,
            // so it runs at most once per run.
            val fetch = locationFetch ?: scope.async(Dispatchers.IO) { activity.fetchLocationSelection() }
            locationFetch = fetch
            val selection = activity.currentLocationSelection()
            val sealedApplied = activity.prefs.getString("appliedLocationsSealed", null)
            val appliedSelection = if (sealedApplied != null) {
                // If the sealed value cannot be opened, appliedSelection is null, so any non-blank
                // current selection counts as changed.
                runCatching { FlipProxyManager.sealedBox.open(sealedApplied, "applied-locations") }.getOrNull()
            } else {
                null
            }
            // The user picked another location while this candidate was being tried
            if (!listReplaced && !selection.isNullOrBlank() && selection != appliedSelection) {
                activity.applyLocations(selection, false)
                val freshServers = activity.loadServers(false).filter {
                    activity.isRealCandidateServer(it) && (activity.serverIds[it] ?: it) !in triedServers
                }
                if (freshServers.isNotEmpty()) {
                    // Keeps the entries already tried and replaces the rest. For example, with 5
                    // entries and attempt 2, entries 2–4 are removed and the fresh servers are
                    // appended with ping -1.
                    passiveRanks.subList(attempt, passiveRanks.size).clear()
                    passiveRanks.addAll(freshServers.map { it to -1L })
                    MainActivity.log("INFO", "New location list applied after the failed candidate")
                    listReplaced = true
                }
            }
            index = attempt
            // Runs only once, when the last candidate has failed. Cancellation is rethrown, while
            // any other fetch error, or a missing or blank result, leaves the list unchanged so
            // the loop ends.
            if (index == passiveRanks.size && !fullRefreshDone) {
                activity.connectionState = "loading"
                activity.showStatus("Updating servers", "Getting the latest servers…")
                fullRefreshDone = true
                val fetched = locationFetch?.let {
                    try {
                        it.await()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                } ?: ""
                if (fetched.isNotBlank()) {
                    activity.applyLocations(fetched, false)
                    val freshServers = activity.loadServers(false).filter {
                        activity.isRealCandidateServer(it) && (activity.serverIds[it] ?: it) !in triedServers
                    }
                    // If nothing new is added, index equals the size and the loop exits.
                    passiveRanks.addAll(freshServers.map { it to -1L })
                    if (freshServers.isNotEmpty()) {
                        MainActivity.log("INFO", "Fetched ${freshServers.size} fresh servers from the source; retrying")
                    }
                }
            }
        }
        // When no candidate was verified, flipFirstRun is cleared here as well, just as it is on
        // success, before the failure is thrown.
        if (!profileState.element) {
            activity.prefs.edit().remove("flipFirstRun").apply()
        }
        if (!profileState.element) {
            throw IllegalStateException("Connection could not be verified. Please try another location.")
        }
    }
}

// The names this pipeline uses for a ranked candidate's fields and for the sealed-value opener.
private val Candidate.pingedAt: Long get() = checkedAt
/**
 * Maps the pipeline's names onto Candidate's fields: server reads guid and pingedAt reads
 * checkedAt.
 */
private val Candidate.server: String get() = guid
/**
 * The opener for sealed values is the manager object itself.
 */
private val FlipProxyManager.sealedBox: FlipProxyManager get() = this

/** The pipeline as a coroutine block, in the form ConnectSuspendTask hands to withTimeout. */
@Suppress("UNUSED_PARAMETER")
fun FlipConnectCoroutine(activity: MainActivity, profileState: Ref.BooleanRef, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { FlipConnectCoroutine(activity, profileState).run(this) }
