/*
 * Keeps the VPN client's account state in prefixed preferences and exchanges signed JSON with the
 * account service over HTTPS. Every request goes through postRequest, which takes candidate routes
 * from getAccountRoutes, puts a failed route on a short cooldown, and applies any update policy
 * found in a reply. startAccountSession runs registration, the pending ad end, promo clearing,
 * reward sync and the session or ad start in that order, then stores the result under the
 * connection lock. Lease, wallet, reward and promo checks all read back what storeSession and
 * saveWallet wrote. File locks in filesDir serialise account, connection-state and reward work
 * across processes.
 */
package app.subscription

import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import app.flip.LogStore as AppLog
import app.subscription.VlessCodec.parser as ProfileParser
import android.app.Activity
import app.flip.util.PortUtils
import app.data.PairTask
import app.data.WorkerTask
import app.promo.SuspendTask
import com.v2ray.ang.ui.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.net.URL
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.subscription.DelayCalculator as SigningInterceptor
import app.subscription.FlipNextCore.computeSignature

object AccountSync {
    /**
     * getPref and putPref add this prefix to every key they touch. publishOwnKeys writes its key
     * straight to AppPreferences, so that key has no prefix.
     */
    private val prefix = AssetCipher.decryptToString("p", AssetCipher.blobFour)

    // Java callers reach the object as AccountSync.instance.
    @JvmField
    val instance: AccountSync = this

    // Guards mutations of the connection state within this process.
    @JvmStatic
    val connectionLock = Any()

    /**
     * Holds route cooldown deadlines in map, keyed "useVpn|base" and measured in elapsedRealtime
     * milliseconds, and records answering routes through markSuccess. Every access here is inside
     * synchronized(cache).
     */
    @JvmStatic
    private val cache = RouteCache(15)

    /**
     * Set to "vpn" or "ready" when a route answers and to "unavailable" when every route fails.
     * The field is volatile so other threads read the latest value.
     */
    @JvmField
    @Volatile
    var status: String = "unknown"

    @JvmStatic
    val counter = AtomicLong()

    // The same counter under the name SubscriptionFetchJob reads.
    @JvmField
    val containerOf: AtomicLong = counter

    /**
     * Tries a fresh fetch on the IO dispatcher first. If that fails, it uses the saved free list
     * merged with the panel list, and then the panel list alone. It throws only when both lists
     * are empty.
     */
    suspend fun getLocations(): String {
        val trusted = try {
            // The fetch may go through the tunnel only while the account is reachable that way and
            // the session is not a bootstrap one.
            val allowMirror = canReachAccount() && !isBootstrapSession()
            withContext(Dispatchers.IO) { fetchSubscription(allowMirror) }
        } catch (exception: CancellationException) {
            // Rethrown ahead of the generic catch, so cancelling the caller never ends up in the
            // saved-list fallback.
            throw exception
        } catch (exception: Exception) {
            // Fall back to the saved list, then to the panel list.
            val saved = getPref("freeLocations").let {
                if (it.startsWith("vault:")) {
                    // A "vault:" value is stored encrypted. If decryption fails it becomes empty,
                    // and control falls through to the panel list.
                    runCatching { SigningInterceptor.decoder.decrypt(it.removePrefix("vault:"), "free-locations") }.getOrDefault("")
                } else it
            }
            if (saved.isNotBlank()) {
                putPref("subscriptionStatus", "saved")
                // The status records that the list came from storage rather than from a fetch.
                return appendPanelLocations(SubscriptionParser.parseSubscription(saved))
            }
            val cached = getPanelLocations()
            if (cached.isBlank()) {
                throw IOException("Locations are unavailable; no saved list", exception)
            }
            putPref("subscriptionStatus", "saved")
            return SubscriptionParser.parseSubscription(cached)
        }
        return trusted
    }

    // Fetches, checks and stores the free locations; allowMirror lets the fetch use the tunnel.
    private suspend fun fetchSubscription(allowMirror: Boolean): String = coroutineScope {
        // Forwards each line from the job to the app log at INFO level.
        val log: (String) -> Unit = { line -> AppLog.log("INFO", line) }
        (SubscriptionFetchJob(allowMirror, log, null) as suspend CoroutineScope.() -> String)(this)
    }

    /**
     * pendingAdEnd holds either "request:<id>" or an ad session id, and it stays set until the
     * service settles it. A 409 reply clears it. Any other failure leaves it in place for the next
     * call.
     */
    fun flushPendingAdEnd(context: Context) {
        val pending = getPref("pendingAdEnd")
        if (pending.isBlank()) return
        // Captured before the network call and handed to TaskRunner, so the task receives the
        // generation and session as they were when the flush began.
        val generationAtStart = getPref("connectionGeneration")
        val sessionAtStart = getPref("session")
        val endBody = try {
            if (pending.startsWith("request:")) {
                JSONObject().put("requestId", pending.removePrefix("request:"))
            } else {
                JSONObject().put("adSessionId", pending)
            }
        } catch (_: Exception) {
            return
        }
        try {
            val response = postRequest(context, "/api/ad/end", endBody)
            // Clears the value only if it is unchanged, so a newer pending end written during the
            // request is kept.
            if (getPref("pendingAdEnd") == pending) putPref("pendingAdEnd", "")
            runConnectionLocked(context, TaskRunner(generationAtStart, sessionAtStart, response, 1))
        } catch (exception: CodedStateException) {
            // Other codes, and non-coded failures, keep the pending end so it is retried later.
            if (exception.code == 409) putPref("pendingAdEnd", "")
        } catch (_: Exception) {
        }
    }

    @Synchronized
    fun syncRewards(context: Context) {
        // The rewards file lock serialises this across processes. @Synchronized serialises it
        // within this process on the object monitor.
        runRewardsLocked(context, WorkerTask(4, context))
    }

    /**
     * Registers the installation if needed, settles pending ad and reward
     * state and starts the account session. Returns the start response.
     */
    @Synchronized
    @Suppress("DEPRECATION")
    fun ensureAccount(
        context: Context,
        connectionGeneration: String? = null
    ): JSONObject = RandomAccessFile(
        File(context.filesDir, "flip-account.lock"),
        "rw"
    ).use { lock ->
        lock.channel.lock().use {
            // Lets a caller that has lost the connection to a newer owner stop before any network
            // work starts.
            if (connectionGeneration != null && getPref("connectionGeneration") != connectionGeneration) {
                throw CancellationException("Connection owner changed")
            }
            startAccountSession(context)
        }
    }

    /**
     * Order matters. Registration supplies the token, the pending ad end and promo are settled
     * before a new start, and rewards are synced before the start request. If TaskRunner mode 0
     * reports that the reply was not stored, the new session is stopped on the server and
     * CancellationException is raised.
     */
    fun startAccountSession(context: Context): JSONObject {
        // Both generations are read before any request, so the storing task can be given the state
        // as it was when this run began.
        val accountGeneration = getPref("session")
        val connectionGeneration = getPref("connectionGeneration")
        try {
            registerInstallation(context)
            flushPendingAdEnd(context)
            synchronized(this) { clearPendingPromo() }
            syncRewards(context)
            val response = if (hasActiveAdSession()) {
                // The ad intent saved by startAdSession is sent as the requestId.
                postRequest(context, "/api/ad/start", JSONObject().put("requestId", getPref("adIntent")))
            } else {
                postRequest(context, "/api/session/start")
            }
            val stored = runConnectionLocked(
                context,
                TaskRunner(connectionGeneration, accountGeneration, response, 0)
            ) as Boolean
            if (!stored) {
                try {
                    postRequest(context, "/api/session/stop", JSONObject().put("sessionId", response.optString("sessionId")))
                } catch (_: Exception) {
                }
                // A failed stop request is ignored, and callers see only the cancellation.
                throw CancellationException("Connection stopped during account synchronization")
            }
            // Checked after storing the reply, so a start reply that grants no lease still fails
            // the call.
            if (!hasActiveLease()) throw IllegalStateException("VPN time has ended. Activate Premium or add time.")
            return response
        } catch (exception: Exception) {
            // Codes 401, 403 and 426 always trigger PairTask mode 1. Code 402 triggers it only
            // outside a bootstrap session. The exception is rethrown in every case.
            if (exception is CodedStateException && exception.code in listOf(401, 403, 426)
                || exception is CodedStateException && exception.code == 402 && !isBootstrapSession()
            ) {
                runConnectionLocked(context, PairTask(1, connectionGeneration, exception))
            }
            throw exception
        }
    }

    /**
     * Suspends on the IO dispatcher until cancelled and never returns normally, which is why its
     * type is Nothing.
     */
    suspend fun cleanupSession(): Nothing = withContext(Dispatchers.IO) {
        awaitCancellation()
    }

    @Synchronized
    fun registerInstallation(context: Context) {
        // Nothing is registered until consent holds, and a stored token skips the rest.
        if (!hasConsent()) throw IllegalStateException("Please review the privacy notice first.")
        if (getPref("token").isNotBlank()) {
            return
        }
        // The id and the secret are created once and saved before the request, so a failed
        // registration retries with the same identity.
        val id = getPref("id").ifBlank { UUID.randomUUID().toString().also { putPref("id", it) } }
        val secret = getPref("registrationSecret").ifBlank { (UUID.randomUUID().toString() + UUID.randomUUID()).also { putPref("registrationSecret", it) } }
        val body = JSONObject()
            .put("installationId", id)
            .put("installationSecret", secret)
            .put("consent", "2026-10-v1")
        val response = postRequest(context, "/api/register", body)
        val token = response.getString("token")
        putPref("token", token)
        // The token is kept in its own preference and removed from the reply before the reply is
        // stored as the wallet.
        response.remove("token")
        saveWallet(response)
    }

    @JvmStatic
    fun getPref(key: String): String = AppPreferences.get(prefix + key).orEmpty()

    @JvmStatic
    fun putPref(key: String, value: String) =
        AppPreferences.put(prefix + key, value)

    // Runs the task under the in-process lock and a cross-process file lock.
    @JvmStatic
    fun runConnectionLocked(context: Context, task: () -> Any?): Any? = synchronized(connectionLock) {
        RandomAccessFile(File(context.filesDir, "flip-connection-state.lock"), "rw").use { lock ->
            lock.channel.lock().use { task() }
        }
    }

    /**
     * Uses only the rewards file lock, with no in-process monitor of its own.
     */
    @JvmStatic
    fun runRewardsLocked(context: Context, task: () -> Any?): Any? =
        RandomAccessFile(File(context.filesDir, "flip-rewards.lock"), "rw").use { lock ->
            lock.channel.lock().use { task() }
        }

    // The names the first build's Java callers use for the two locked runners above.
    @JvmStatic
    fun runTask(context: Context, task: () -> Any?): Any? = runConnectionLocked(context, task)

    @JvmStatic
    fun runForResult(context: Context, task: () -> Any?): Any? = runRewardsLocked(context, task)

    @JvmStatic
    fun saveWallet(wallet: JSONObject) {
        // The policy is applied first, and it may zero the lease before the wallet is written.
        applyUpdatePolicy(wallet)
        putPref("wallet", wallet.toString())
        // This stamp on the elapsedRealtime clock is what needsRefresh and getRemainingSeconds
        // measure from.
        putPref("updated", SystemClock.elapsedRealtime().toString())
    }

    @JvmStatic
    fun storeSession(response: JSONObject) {
        // A missing leaseSeconds gives 0, which makes the lease deadline now, so the lease is
        // already expired.
        val seconds = response.optLong("leaseSeconds", 0)
        putPref("recoverySession", "")
        putPref("session", response.optString("sessionId"))
        // Example: elapsedRealtime 50,000 ms and leaseSeconds 600 give a lease deadline of
        // 650,000.
        putPref("lease", (SystemClock.elapsedRealtime() + seconds * 1000).toString())
        // The wall-clock time of the last boot, computed as current time minus time since boot.
        putPref("bootAnchor", (System.currentTimeMillis() - SystemClock.elapsedRealtime()).toString())
        saveWallet(response)
    }

    @JvmStatic
    fun getWallet(): JSONObject {
        // A malformed wallet or a malformed lastSpin makes the whole result an empty object.
        return try {
            val wallet = JSONObject(getPref("wallet").ifBlank { "{}" })
            val spin = getPref("lastSpin")
            if (spin.isNotBlank()) wallet.put("spinResult", JSONObject(spin))
            wallet
        } catch (_: Exception) {
            JSONObject()
        }
    }

    @JvmStatic
    fun getPendingRewards(): JSONArray {
        return try {
            JSONArray(getPref("pendingRewards").ifBlank { "[]" })
        } catch (_: Exception) {
            JSONArray()
        }
    }

    @JvmStatic
    fun getPendingRewardSeconds(): Long {
        // Counts only in ads test mode, and a wallet without the flag counts as test mode.
        if (!getWallet().optBoolean("adsTestMode", true)) return 0L
        val queue = getPendingRewards()
        val receipts = (getWallet().optJSONArray("testRewardReceipts") ?: JSONArray())
            .let { a -> buildList { for (i in 0 until a.length()) add(a.optString(i)) }.toSet() }
        val rewards = (0 until queue.length()).map { i ->
            val item = queue.getJSONObject(i)
            item.optString("nonce") to item.optBoolean("localCredit")
        }
        // Each nonce counts once; already receipted rewards are skipped.
        val frames = rewards.distinctBy { it.first }.count { it.second && it.first !in receipts }
        return frames.toLong() * 3600L
    }

    suspend fun refreshState(context: Context) {
        // Failures are swallowed, so a missed refresh leaves the stored wallet as it was.
        withContext(Dispatchers.IO) { runCatching { fetchAdGate(context) } }
    }

    // The ad flags (adsConfigured, adsTestMode, adPauseSeconds) come with the account reply, so a
    // fresh wallet is a fresh ad gate.
    private fun fetchAdGate(context: Context) {
        registerInstallation(context)
        saveWallet(postRequest(context, "/api/account"))
    }

    // Redeems a promo code; the reply is the updated wallet.
    fun submitCode(context: Context, code: String): JSONObject {
        registerInstallation(context)
        // Uppercasing with Locale.ROOT keeps the device language from changing letters in the
        // code.
        val response = postRequest(context, "/api/promo", JSONObject().put("code", code.trim().uppercase(java.util.Locale.ROOT)))
        saveWallet(response)
        return response
    }

    /**
     * Redeems the code saved in pendingPromo. While the account service cannot be reached the code
     * stays saved and the reply says promoPending, so it is redeemed after the next connect.
     */
    suspend fun activatePromoProfile(): JSONObject = withContext(Dispatchers.IO) {
        val code = getPref("pendingPromo")
        if (code.isBlank()) throw IllegalStateException("Enter a code first.")
        val context = CoreManager.getAppContext()
        // Without an app context or a tunnel route, the code stays pending and no request is made.
        if (context == null || !canReachAccount()) {
            putPref("promoStatus", "pending")
            return@withContext JSONObject().put("promoPending", true)
        }
        val response = try {
            submitCode(context, code)
        } catch (refused: CodedStateException) {
            // The service refused the code: it is no longer pending, and the page keeps the refusal.
            synchronized(this@AccountSync) {
                clearPendingPromo()
                putPref("promoStatus", "refused")
                putPref("promoMessage", refused.message.orEmpty())
            }
            throw refused
        }
        // Cleared under the object monitor, the same one startAccountSession uses for clearing.
        synchronized(this@AccountSync) { clearPendingPromo() }
        response
    }

    // One account refresh (AccountTask mode 4) in the background; nobody awaits it.
    fun runOneTimeAccountSyncWorker(context: Context, tag: Any? = null) {
        // The application context is used, so the launched work does not keep the passed context
        // alive.
        val appContext = context.applicationContext
        // The scope is unbound and any failure is dropped by runCatching.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { (AccountTask(appContext, null, 4) as suspend CoroutineScope.() -> Any?)(this) }
        }
    }

    // Syncs the account again and connects if idle, as AdLoader's sync kind does after an ad.
    suspend fun reconnect(activity: Activity) {
        coroutineScope { AdLoader(1, activity, isAdsTestMode(activity)).invoke(this) }
    }

    suspend fun stopSession(context: Context, sessionId: String) = withContext(Dispatchers.IO) {
        // Failures are swallowed, and the caller gets the Result.
        runCatching { postRequest(context, "/api/session/stop", JSONObject().put("sessionId", sessionId)) }
    }

    fun launchSessionSync(wrapper: ContextWrapper, owner: String): Job? {
        // WorkerTask mode 3 runs under the connection lock and returns a generation string. The
        // session sync starts only for a non-blank, non-bootstrap generation. Otherwise nothing is
        // launched and null is returned.
        val gen = runConnectionLocked(wrapper, WorkerTask(3, owner)) as String
        return if (gen.isNotBlank() && !gen.startsWith("bootstrap-")) CoroutineScope(Dispatchers.IO).launch(block = SuspendTask(wrapper, gen, null, 1) as suspend CoroutineScope.() -> Unit) else null
    }

    @JvmStatic
    fun isAdsTestMode(context: Context): Boolean {
        // All three conditions must hold: the control config enables test mode (default false),
        // ads are configured (wallet, then config, then true), and the wallet's test flag is set
        // (default true).
        val config = loadControlConfig(context)
        val wallet = getWallet()
        val configured = wallet.optBoolean("adsConfigured", config.optBoolean("adsConfigured", true))
        return config.optBoolean("adsTestMode", false) && configured && wallet.optBoolean("adsTestMode", true)
    }

    // The wallet is stale without an update stamp, with one older than a minute, or with one from
    // before the last boot (elapsedRealtime restarts then).
    fun needsRefresh(): Boolean {
        // Example: a stamp of 100,000 with now at 130,000 gives 30,000, which is in range, so no
        // refresh is needed. After a reboot now is smaller than the stamp, the difference is
        // negative, and a refresh is needed.
        val updated = getPref("updated").toLongOrNull() ?: return true
        return SystemClock.elapsedRealtime() - updated !in 0L..60_000L
    }

    /**
     * Adds pending reward seconds to the wallet's remaining seconds. Only during an active,
     * non-bootstrap, non-premium lease does it subtract the seconds since the wallet stamp, less
     * adPauseSeconds, and the result never goes below 0.
     */
    @JvmStatic
    fun getRemainingSeconds(): Long {
        val wallet = getWallet()
        val remaining = wallet.optLong("remainingSeconds", 0)
        var value = getPendingRewardSeconds() + remaining
        if (hasActiveLease() && !isBootstrapSession() && !wallet.optBoolean("premium")) {
            val now = SystemClock.elapsedRealtime()
            val updated = getPref("updated").toLongOrNull() ?: SystemClock.elapsedRealtime()
            // Example: remaining 1200, pending 3600, a stamp 90 s old and adPauseSeconds 30 give
            // 60 s passed, so the result is 4740. Without a stamp, now is used, and the negative
            // result is clamped to 0.
            val elapsed = (now - updated) / 1000 -
                wallet.optLong("adPauseSeconds", 0)
            val passing = if (elapsed < 0) 0L else elapsed
            value -= passing
            if (value < 0) return 0
        }
        return value
    }

    /**
     * Stores signatures only for panel lines that parse as vless profiles, skipping any line that
     * fails. They are deduplicated and sorted so the stored string does not depend on line order,
     * and an empty set is stored as "-".
     */
    fun publishOwnKeys() {
        AppPreferences.put(
            "flip_own_keys",
            getPanelLocations().lines()
                .filter { it.startsWith("vless://") }
                .mapNotNull { line ->
                    try {
                        ProfileParser.parse(line)?.let { profile ->
                            computeSignature(profile.server, profile.serverPort, profile.password)
                        }
                    } catch (_: Exception) {
                        null
                    }
                }
                .distinct()
                .sorted()
                .joinToString(",")
                .ifEmpty { "-" },
        )
    }

    @JvmStatic
    fun appendPanelLocations(subscription: String): String {
        val panel = getPanelLocations()
        if (panel.isBlank()) return subscription
        // With a blank subscription, a parse error in the panel list propagates to the caller.
        if (subscription.isBlank()) return SubscriptionParser.parseSubscription(panel)
        return try {
            SubscriptionParser.parseSubscription(subscription + "\n" + panel)
        } catch (_: Exception) {
            subscription
        }
    }

    /**
     * The panel list is stored encrypted. A blank value or any decryption failure reads as empty.
     */
    fun getPanelLocations(): String =
        runCatching {
            getPref("panelLocations").takeIf { it.isNotBlank() }
                ?.let { SigningInterceptor.decoder.decrypt(it, "panel-locations") }
        }.getOrNull().orEmpty()

    /**
     * The account counts as reachable through the tunnel only with a lease or an active recovery
     * session, and only while the local proxy port accepts a connection.
     */
    fun canReachAccount(): Boolean =
        (hasActiveLease() || isRecoverySessionActive()) && isSocksPortOpen()

    fun getAccountRoutes(context: Context, useVpn: Boolean): List<String> {
        val control = loadControlConfig(context)
        val served = buildList {
            // Mirrors from the wallet are listed before mirrors from the control config.
            listOf(getWallet().optJSONArray("apiMirrors"), control.optJSONArray("mirrors")).forEach { array ->
                array?.let { for (i in 0 until it.length()) add(it.optString(i)) }
            }
        }
        // A control config without "url" makes getString throw before any route is built.
        val primary = control.getString("url")
        val now = SystemClock.elapsedRealtime()
        // The limit of four applies before cooldown filtering, so fewer than four routes may
        // remain. The comparator then orders the survivors using the cache and the tunnel flag.
        val routes = synchronized(cache) {
            val configured = UrlNormalizer.normalize(primary, true)?.let { listOf(it) }.orEmpty()
            val mirrors = served.mapNotNull { UrlNormalizer.normalize(it, false) }
            // Routes still in their failure cooldown are skipped.
            (mirrors + configured).distinct().take(4)
                .filter { (cache.map["$useVpn|$it"] ?: 0L) <= now }
                .sortedWith(FlaggedFirstComparator(cache, useVpn))
        }
        // A single non-https route fails the whole lookup rather than being skipped.
        for (route in routes) {
            if (URL(route).protocol != "https") {
                throw IllegalStateException("A secure HTTPS account endpoint is required.")
            }
        }
        return routes
    }

    /**
     * Tries only the first route, with no retry and no cooldown marking. The caller owns the
     * returned Response and must close it.
     */
    fun executeGet(context: Context, endpoint: String, connectMs: Long, readMs: Long): Response {
        val useVpn = canReachAccount()
        val base = getAccountRoutes(context, useVpn).firstOrNull()
            ?: throw IOException("Account service is waiting for a reachable route.")
        val request = Request.Builder().apply {
            url(base + endpoint)
            method("GET", null)
            addHeader("Accept-Encoding", "identity")
            addHeader("Connection", "close")
            addHeader("User-Agent", "FlipVPN/1.3.1 Android")
        }.build()
        return HttpClientFactory.create(
            useVpn,
            connectMs = connectMs,
            readMs = readMs,
            proxyPort = HttpClientFactory.socksPort(),
        ).newCall(request).execute()
    }

    /**
     * Reads and parses the bundled asset on every call.
     */
    fun loadControlConfig(context: Context): JSONObject =
        context.assets.open("flip-control.json").bufferedReader().use { JSONObject(it.readText()) }

    fun postRequest(
        context: Context,
        endpoint: String,
        body: JSONObject = JSONObject(),
    ): JSONObject {
        // Session endpoints other than stop need a lease or a recovery session.
        if (endpoint.startsWith("/api/session/") &&
            endpoint != "/api/session/stop" && !hasActiveLease() && !isRecoverySessionActive()
        ) throw IllegalStateException("Connect to synchronize VPN access.")
        // A stop always goes through the tunnel, so it can still reach the service while the lease
        // is ending.
        val useVpn = endpoint == "/api/session/stop" || canReachAccount()
        var lastError: Exception? = null
        val allRoutes = getAccountRoutes(context, useVpn)
        // Ad finalization tries only the first route, with shorter timeouts.
        val routes = if (endpoint == "/api/ad/end") allRoutes.take(1) else allRoutes
        for (base in routes) {
            val shortOperation = endpoint == "/api/ad/end"
            try {
                // Writes into the caller's body on each attempt. Repeating it is harmless because
                // the key is simply overwritten.
                body.put("appVersionCode", 4000039)
                val payload = body.toString().toByteArray(Charsets.UTF_8)
                val token = getPref("token")
                val request = Request.Builder().apply {
                    url(base + endpoint)
                    method("POST", payload.toRequestBody())
                    addHeader("Content-Type", "application/json")
                    addHeader("Accept-Encoding", "identity")
                    addHeader("Connection", "close")
                    addHeader("User-Agent", "FlipVPN/1.3.1 Android")
                    if (token.isNotBlank()) addHeader("Authorization", "Bearer $token")
                    // The signing headers are computed over these exact payload bytes, so the
                    // payload must not change after this point.
                    SigningInterceptor.instance.getSigningHeaders(context, endpoint, payload, token)
                        .forEach { (name, value) -> addHeader(name, value) }
                }
                // Ad finalization uses 1.2 s to connect and 2 s to read. Every other endpoint uses
                // 3.5 s and 5 s.
                val responseClient = if (shortOperation) {
                    HttpClientFactory.create(
                        useVpn,
                        connectMs = 1_200L,
                        readMs = 2_000L,
                        proxyPort = HttpClientFactory.socksPort(),
                    )
                } else {
                    HttpClientFactory.create(
                        useVpn,
                        connectMs = 3_500L,
                        readMs = 5_000L,
                        proxyPort = HttpClientFactory.socksPort(),
                    )
                }
                responseClient.newCall(request.build()).execute().use { response ->
                    if (response.code in listOf(502, 504) || response.code in 300..399) {
                        throw IOException("Gateway unavailable")
                    }
                    val text = readBodyLimited(response.body?.byteStream())
                    val json = try {
                        JSONObject(text)
                    } catch (exception: JSONException) {
                        // A non-JSON reply counts as a failed route.
                        throw IOException("HTTP ${response.code} non-JSON account reply", exception)
                    }
                    applyUpdatePolicy(json)
                    // Any JSON reply marks the route as answering, even an error reply. Non-2xx
                    // codes then become CodedStateException carrying the server's "error" text.
                    cache.markSuccess(base, useVpn)
                    status = if (useVpn) "vpn" else "ready"
                    if (response.code !in 200..299) throw CodedStateException(
                        response.code,
                        json.optString("error", "Account service unavailable"),
                    )
                    return json
                }
            } catch (exception: CodedStateException) {
                // Server refusals are not retried on another route.
                throw exception
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                lastError = exception
                val now = SystemClock.elapsedRealtime()
                synchronized(cache) {
                    // Example: a failure at elapsed time 10,000 keeps this route and tunnel pair
                    // out of getAccountRoutes until 30,000.
                    cache.map["$useVpn|$base"] = now + 20_000
                }
                val message = exception.message
                // Only messages built here with the "HTTP " prefix are logged in full. Any other
                // exception is logged by its class name.
                val detail = if (message != null && message.startsWith("HTTP ")) message else exception.javaClass.simpleName
                AppLog.log("WARN", "Account route ${if (useVpn) "VPN" else "direct"} $endpoint: $detail")
            }
        }
        // Reached when every route failed or no route was left. With no routes at all, the cause
        // is null.
        status = "unavailable"
        throw IOException("Account service is unreachable. Connect VPN to synchronize or try a configured gateway.", lastError)
    }

    // Reads the reply body, refusing replies larger than 2 MiB.
    fun readBodyLimited(stream: InputStream?): String {
        // A missing body is read as an empty JSON object.
        if (stream == null) return "{}"
        return stream.use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // The check runs before writing, so exactly 2,097,152 bytes are accepted. Example:
                // 2,095,000 bytes held plus a read of 8,192 gives 2,103,192, which throws.
                if (output.size() + read > 2097152) {
                    throw IllegalStateException("Account reply is too large.")
                }
                output.write(buffer, 0, read)
            }
            output.toString("UTF-8")
        }
    }

    @JvmStatic
    fun createLocalProxy() = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", HttpClientFactory.socksPort()))

    @JvmStatic
    fun isSocksPortOpen(): Boolean = runCatching {
        // A missing or unusable preference falls back to 10808, and one is added unless the port
        // is shared. Example: with the preference unset and no sharing, the probe goes to 10809.
        val globalPort = PortUtils.parsePort(10808, AppPreferences.get("pref_socks_port"))
        val doubledPort = globalPort + if (!PortUtils.usesSharedPort()) 1 else 0
        java.net.Socket().use { socket ->
            socket.connect(java.net.InetSocketAddress("127.0.0.1", doubledPort), 120)
            true
        }
    }.getOrDefault(false)

    @JvmStatic
    fun isUpdateRequired(): Boolean =
        getUpdatePolicy().optInt("minimumVersionCode", 0) > 4000039

    @JvmStatic
    fun getUpdatePolicy(): JSONObject =
        runCatching { JSONObject(getPref("updatePolicy").ifBlank { "{}" }) }.getOrDefault(JSONObject())

    fun applyUpdatePolicy(payload: JSONObject) {
        // A payload without updatePolicy leaves the stored policy unchanged.
        val policy = payload.optJSONObject("updatePolicy") ?: return
        putPref("updatePolicy", policy.toString())
        if (isUpdateRequired()) {
            putPref("stopReason", "Update Flip VPN to continue.")
            // Zeroing the lease makes hasActiveLease false, and so does the update check that
            // hasActiveLease also runs.
            putPref("lease", "0")
        }
    }

    /**
     * require throws IllegalArgumentException, and a malformed URL makes URI throw
     * URISyntaxException. A missing downloadUrl is empty, has no host, and fails the first check.
     */
    fun validateDownloadUrl(context: MainActivity): String {
        val raw = getUpdatePolicy().optString("downloadUrl")
        val primary = loadControlConfig(context).getString("url")
        val uri = URI(raw)
        val primaryUri = URI(primary)
        require(uri.host != null && uri.rawUserInfo == null && uri.rawFragment == null)
        // An https URL, or one with the primary's scheme, passes only with the primary's host and
        // port, the exact path and no query.
        require((uri.scheme == "https" || uri.scheme == primaryUri.scheme) &&
            uri.host == primaryUri.host && uri.port == primaryUri.port &&
            uri.path == "/download/flip-vpn.apk" && uri.rawQuery == null)
        return raw
    }

    /**
     * storeSession clears recoverySession, so a session stored after a recovery does not match
     * unless recoverySession is written again.
     */
    fun isRecoverySessionActive(): Boolean = getPref("recoverySession") == getPref("session") &&
        getPref("session").isNotBlank() && SystemClock.elapsedRealtime() < (getPref("recoveryUntil").toLongOrNull() ?: 0L)

    // A lease counts only with a boot anchor, a session and an unexpired deadline.
    @JvmStatic
    fun hasActiveLease(): Boolean {
        // All three values must parse or be present, otherwise the lease is inactive.
        val anchor = getPref("bootAnchor").toLongOrNull() ?: return false
        val lease = getPref("lease").toLongOrNull() ?: return false
        if (isUpdateRequired() || getPref("session").isBlank()) return false
        // The deadline is on the elapsedRealtime clock set in storeSession.
        return SystemClock.elapsedRealtime() < lease
    }

    @JvmStatic
    fun isBootstrapSession(): Boolean = getPref("session").startsWith("bootstrap-")

    @JvmStatic
    fun hasActiveAdSession(): Boolean = getPref("adIntent").isNotBlank()

    /**
     * This must equal the consent version that registerInstallation sends.
     */
    @JvmStatic
    fun hasConsent(): Boolean = getPref("consent") == "2026-10-v1"

    /**
     * Empties the code, its status and its message together, so the page shows no stale refusal.
     */
    @JvmStatic
    fun clearPendingPromo() {
        putPref("pendingPromo", "")
        putPref("promoStatus", "")
        putPref("promoMessage", "")
    }

    fun startAdSession(premiumOnly: Boolean) {
        // Only one ad session is allowed at a time. The intent stays set until other code clears
        // it.
        if (hasActiveAdSession()) throw IllegalStateException("An ad session is already active.")
        // This id is later sent as the requestId to /api/ad/start.
        putPref("adIntent", UUID.randomUUID().toString())
        // The deadline is three minutes on the elapsedRealtime clock.
        putPref("adDeadline", (SystemClock.elapsedRealtime() + 180_000).toString())
        putPref("adOnly", premiumOnly.toString())
    }

    // Names the ad flows use: the wallet carries the account settings and the ad flags.
    fun loadSettings(): JSONObject = getWallet()

    /**
     * Only the update policy of the settings is applied, and the wallet itself is not stored.
     */
    fun applySettings(settings: JSONObject) = applyUpdatePolicy(settings)

    fun config(): JSONObject = getWallet()

    // Interstitials are shown only to accounts without Premium.
    fun canShowInterstitial(): Boolean = !getWallet().optBoolean("premium")

    /**
     * Same answer as hasActiveLease.
     */
    fun isActive(): Boolean = hasActiveLease()

    // As at a new start of the app: no route is cooling down, and none has answered yet.
    @JvmStatic
    fun clearRouteCooldowns() { synchronized(cache) { cache.map.clear(); cache.values.clear() } }

    // Names the billing and reward lambdas use for the members above. In the static request
    // forms the trailing int is the default-argument mask: bit 4 means no body was given (null).
    @JvmField
    val `object`: AccountSync = this

    /**
     * Both prepare and attach only register the installation.
     */
    fun prepare(context: Context) = registerInstallation(context)

    fun attach(context: Context) = registerInstallation(context)

    /**
     * A set mask bit or a null body both produce a new empty body, so these requests carry nothing
     * but appVersionCode.
     */
    @JvmStatic
    fun postRequest(account: AccountSync, context: Context, endpoint: String, body: JSONObject?, mask: Int): JSONObject =
        account.postRequest(context, endpoint, if (mask and 4 != 0 || body == null) JSONObject() else body)

    /**
     * Identical to the postRequest form above, and it forwards to the given account in the same
     * way.
     */
    @JvmStatic
    fun request(account: AccountSync, context: Context, endpoint: String, body: JSONObject?, mask: Int): JSONObject =
        account.postRequest(context, endpoint, if (mask and 4 != 0 || body == null) JSONObject() else body)

    /**
     * Stores the reply as the wallet after applying its update policy.
     */
    @JvmStatic
    fun applyAccount(response: JSONObject) = saveWallet(response)

    /**
     * Returns the wallet, including any spinResult added by getWallet.
     */
    @JvmStatic
    fun getConfig(): JSONObject = getWallet()
}
