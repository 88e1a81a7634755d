package com.v2ray.ang.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import app.constraints.DispatchReceiver
import app.ads.closeAdSession
import app.ads.openAdSession
import app.flip.ActionRunner
import app.flip.ActivityTask
import app.flip.ConnectionWatchdog
import app.flip.ConsoleLogChromeClient
import app.runtime.dispatch.TaskDispatcher
import com.journeyapps.barcodescanner.CaptureActivity
import app.flip.DialogAction
import app.flip.LogStore
import app.flip.MainActivityCallback
import app.flip.NodeProbe
import app.flip.ResultSupplier
import app.flip.ServerPingTask
import app.flip.StateCheckCallback
import app.flip.TrafficWatchdog
import app.flip.UiWebViewClient
import app.flip.disconnectAndFinish
import app.flip.fetchFreshLocations
import app.flip.recoverAndAutoConnect
import app.flip.requestVpnPermission
import app.flip.stopAndRestart
import app.flip.syncAccountThroughVpn
import app.flip.updateSavedLocations
import app.promo.PromoActivationCoroutine
import app.promo.SuspendTask
import app.store.TaskExecutor
import app.subscription.AccountSync
import app.subscription.AdRewardErrorFlow
import app.subscription.AdsManager
import app.subscription.AppPreferences
import app.subscription.CoreManager
import app.subscription.DelayCalculator
import app.subscription.FlipProxyManager
import app.subscription.Localizer
import app.subscription.NotificationUtils
import app.subscription.TimedResult
import app.subscription.VlessCodec
import app.vpn.connect.ConnectSuspendTask
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.delay as sleep

/**
 * The main screen: a WebView page (file:///android_asset/index.html) that sends every user action
 * as a flipcmd:// link (see [handleCommand]) and receives the whole state through
 * window.updateState (ActivityTask kind 1). It also holds the server, ping and test maps, runs
 * connect, disconnect and the permission flow, and receives the VPN service's messages through
 * DispatchReceiver type 3.
 */
class MainActivity : AppCompatActivity() {
    companion object {
        /** Read by Java callers only to load the class. */
        const val STATE = 0
        const val companionMarker = 0
        private const val PAGE = "file:///android_asset/index.html"

        /** The diagnostics log; also written to logcat so the start command prints it. */
        @JvmStatic
        fun log(level: String, msg: String) {
            LogStore.instance.addEntry(level, msg)
            val priority = when (level) { "ERROR" -> Log.ERROR; "WARN" -> Log.WARN; else -> Log.INFO }
            Log.println(priority, "FlipLog", "$level  $msg")
        }

        @JvmStatic
        fun appendLog(level: String, msg: String) = log(level, msg)

        /** Country name in the interface language; "ZZ" stands for a location not known yet. */
        @JvmStatic
        fun countryName(code: String): String {
            if (code.isBlank() || code == "ZZ") return Localizer.localize("Other location")
            return Locale("", code).getDisplayCountry(Locale(Localizer.currentLanguage())).ifBlank { code }
        }

        /**
         * Country code named by a profile's remarks: a flag emoji, an English country name or a
         * two-letter code; "ZZ" when none is found.
         */
        @JvmStatic
        fun resolveCountry(activity: MainActivity, remarks: String?): String {
            val text = remarks.orEmpty()
            val points = text.codePoints().toArray()
            for (i in 0 until points.size - 1) {
                val a = points[i] - 0x1F1E6
                val b = points[i + 1] - 0x1F1E6
                if (a in 0..25 && b in 0..25) return "${'A' + a}${'A' + b}"
            }
            val codes = Locale.getISOCountries()
            codes.firstOrNull { text.contains(Locale("", it).getDisplayCountry(Locale.ENGLISH), ignoreCase = true) }?.let { return it }
            return Regex("\\b[A-Z]{2}\\b").findAll(text).map { it.value }.firstOrNull { it in codes } ?: "ZZ"
        }

        /** Opens the ad session that a rewarded ad plays in (app.ads.openAdSession). */
        @JvmStatic
        suspend fun startConnection(activity: MainActivity) = activity.openAdSession()

        /** Ends the ad session, then undoes a connection made only for it. */
        @JvmStatic
        suspend fun resetConnection(activity: MainActivity) {
            activity.closeAdSession()
            if (activity.isAdOnly) {
                activity.isAdOnly = false
                if (activity.stopVpn()) activity.finishDisconnect()
            }
            activity.requestStateUpdate()
        }

        /** One watchdog check through the local proxy; two failures in a row ask for a switch. */
        @JvmStatic
        suspend fun checkConnection(activity: MainActivity) {
            val delay = withContext(Dispatchers.IO) { FlipProxyManager.measureProxyDelay() }
            if (delay >= 0L) {
                activity.failedChecks = 0
                activity.activePing = delay
                activity.tunnelUp = true
            } else if (++activity.failedChecks >= 2) {
                activity.switchPending = true
                log("WARN", "Connection check failed: ${FlipProxyManager.lastProbeError}")
            }
            activity.requestStateUpdate()
        }

        /**
         * Stops the current server and connects again; the ranker then avoids the failed one. It runs
         * in the screen's scope: stopping the tunnel also ends the watchdog that may be asking.
         */
        @JvmStatic
        suspend fun switchServer(activity: MainActivity, manual: Boolean) {
            if (activity.busy || activity.transitioning) return
            activity.lifecycleScope.launch {
                activity.switchPending = false
                log("INFO", if (manual) "Switching location" else "Connection lost; switching location")
                activity.transitioning = true
                val stopped = try { activity.stopVpn() } finally { activity.transitioning = false }
                if (stopped) activity.startConnection()
            }.join()
        }

        /** TCP connect latency to a server in ms, -1 when it did not answer. */
        @JvmStatic
        suspend fun measureDelay(activity: MainActivity, key: String): Long {
            val profile = withContext(Dispatchers.IO) { AppPreferences.getProfile(key) } ?: return -1L
            val port = profile.serverPort?.toIntOrNull() ?: 0
            return (NodeProbe(3, activity, profile.server.orEmpty(), port).run() as TimedResult).millis
        }

        /** Fetches the locations list, applies it and reloads the servers. Failures propagate. */
        @JvmStatic
        suspend fun reloadLocations(activity: MainActivity) {
            val text = withContext(Dispatchers.IO) { AccountSync.getLocations() }
            activity.applyLocations(text, false)
            activity.loadServers(false)
            activity.prefs.edit().putLong("locationsRefreshedAt", System.currentTimeMillis()).apply()
            activity.serverError = null
            activity.requestStateUpdate()
        }

        @JvmStatic
        fun applyAccountState(activity: MainActivity, changed: Boolean) {
            if (AccountSync.isUpdateRequired()) activity.showStatus("Update required", "Install the latest version to continue.")
            activity.refreshAccountViews(changed)
        }

        /** An interrupted ad session needs the tunnel again to finish. */
        @JvmStatic
        fun resumeAdSession(activity: MainActivity) {
            if (!activity.vpnRunning && !activity.busy) activity.startConnection()
        }

        /** Per-attempt state is cleared before the connect pipeline runs. */
        @JvmStatic
        suspend fun prepareConnection(activity: MainActivity) {
            activity.disconnectRequested = false
            activity.connectingCountry = "ZZ"
            activity.exitState = JSONObject()
            activity.failedAt.entries.removeAll { SystemClock.elapsedRealtime() - it.value > 10 * 60_000L }
            withContext(Dispatchers.IO) { CoreManager.prepareStop() }
        }

        /** Keeps the splash up for at least 1.2 s after start, then lets the page leave it. */
        @JvmStatic
        suspend fun delay(activity: MainActivity) {
            val elapsed = SystemClock.elapsedRealtime() - activity.createdAt
            if (elapsed < 1200L) sleep(1200L - elapsed)
            activity.container.post(ActivityTask(activity, 4))
        }
    }

    // ---- State pushed to the page (ActivityTask kind 1) ----
    @JvmField var stateUpdatePosted = false
    @JvmField var pageLoaded = false
    @JvmField var resumed = false
    // DispatchReceiver's name for resumed; onResume and onPause keep the two in step.
    @JvmField var foreground = false
    @JvmField var vpnRunning = false
    @JvmField var tunnelUp = false
    @JvmField var busy = false
    @JvmField var transitioning = false
    @JvmField var connectPending = false
    @JvmField var connectionState = "idle"
    @JvmField var title = ""
    @JvmField var info = ""
    @JvmField var selected: Any? = null
    @JvmField var country = ""
    @JvmField var ping = -1L
    @JvmField var testingCountry = ""
    @JvmField var testedCount = 0
    @JvmField var totalTests = 0
    @JvmField var traffic = JSONObject()
    @JvmField var source: Any? = null
    @JvmField var speed: Any? = null
    @JvmField var actionResult: Any? = null
    @JvmField var serverError: Any? = null
    @JvmField var lastAction: Any? = null
    @JvmField var exitState = JSONObject()
    @JvmField var currentScreen = "home"
    @JvmField var billing: TaskExecutor? = null
    @JvmField var stateRevision = 0L
    @JvmField var shownRevision = 0L
    @JvmField var stateChangedAt = 0L
    @JvmField var activeCountry = "ZZ"
    @JvmField var activePing = -1L
    @JvmField var topInsetDp = 0f
    @JvmField var startResult: CompletableDeferred<Boolean>? = null
    @JvmField var stopResult: CompletableDeferred<Boolean>? = null
    @JvmField var permissionResult: CompletableDeferred<Boolean>? = null
    @JvmField var confirmation: CompletableDeferred<Boolean>? = null
    /** Key for TradeCodec messages from the page; new per screen. */
    @JvmField val codecKey: String = UUID.randomUUID().toString()
    lateinit var web: WebView
    lateinit var container: FrameLayout
    lateinit var vpnPermissionLauncher: ActivityResultLauncher<Intent>
    private lateinit var notificationLauncher: ActivityResultLauncher<String>
    private lateinit var scanLauncher: ActivityResultLauncher<Intent>

    // ---- Servers, keyed by profile guid ----
    @JvmField val serverCountries = LinkedHashMap<String, String>()
    @JvmField val serverIds = LinkedHashMap<String, String>()
    @JvmField val serverPorts = HashMap<String, String>()
    @JvmField val serverPings = HashMap<String, Long>()
    @JvmField val testTimes = LinkedHashMap<String, Long>()
    @JvmField val testNetworkKeys = HashMap<String, String>()
    @JvmField val pingFailures = HashMap<String, String>()
    @JvmField val savedBannerKeys: MutableSet<String> = HashSet()
    @JvmField val bannerLastAttempts = HashMap<String, Long>()
    @JvmField val bannerDownloadsInFlight: MutableSet<String> = HashSet()
    val failedAt = HashMap<String, Long>()
    val pingServerByKey = HashMap<String, String>()
    val autoSwitchTimes = ArrayList<Long>()

    // ---- Connection ----
    var selectedLocation = "AUTO"
    var connectingCountry = "ZZ"
    var isAdOnly = false
    var isRequestingPermission = false
    var disconnectRequested = false
    var switchPending = false
    var exitCheckNode: String? = null
    var exitCheckedAt = 0L
    var connectedAt = 0L
    var trafficAtConnect = 0L
    var connectJob: Job? = null
    var sessionJob: Job? = null
    var monitorJob: Job? = null
    var pendingJob: Job? = null
    var pendingResult: Deferred<*>? = null
    var candidateSignal: CompletableDeferred<Unit>? = null
    var connectResult: CompletableDeferred<Boolean>? = null
    private var failedChecks = 0
    private var createdAt = 0L
    private var notificationAsked = false
    private var accountJob: Job? = null
    private var testJob: Job? = null
    private var pendingStep: Runnable? = null
    private val receiver = DispatchReceiver(3, this)

    // ---- Other names callers use for the same state ----
    var running: Boolean get() = vpnRunning; set(value) { vpnRunning = value }
    var isConnected: Boolean get() = vpnRunning; set(value) { vpnRunning = value }
    val connected: Boolean get() = vpnRunning
    var verified: Boolean get() = tunnelUp; set(value) { tunnelUp = value }
    var tunnelActive: Boolean get() = tunnelUp; set(value) { tunnelUp = value }
    var isBusy: Boolean get() = busy; set(value) { busy = value }
    var isConnecting: Boolean get() = busy; set(value) { busy = value }
    val connecting: Boolean get() = busy
    var phase: String get() = connectionState; set(value) { connectionState = value }
    var isConnectPending: Boolean get() = connectPending; set(value) { connectPending = value }
    val switching: Boolean get() = transitioning
    var isSwitching: Boolean get() = transitioning; set(value) { transitioning = value }
    var exitStatus: JSONObject get() = exitState; set(value) { exitState = value }
    var vpnPermissionResult: CompletableDeferred<Boolean>? get() = permissionResult; set(value) { permissionResult = value }
    var connectionJob: Job? get() = connectJob; set(value) { connectJob = value }
    var connectingCountryCode: String get() = connectingCountry; set(value) { connectingCountry = value }
    var countryCode: String get() = testingCountry; set(value) { testingCountry = value }
    val serverCountryCodes: Map<String, String> get() = serverCountries
    val servers: Map<String, String> get() = serverCountries
    val serverAddresses: Map<String, String> get() = serverIds
    val pingResults: Map<String, Long> get() = serverPings
    val pingByKey: MutableMap<String, Long> get() = serverPings
    val pingedAt: Map<String, Long> get() = testTimes
    val pingTimeByKey: MutableMap<String, Long> get() = testTimes
    val pingNetworks: Map<String, String> get() = testNetworkKeys
    val pingNoteByKey: MutableMap<String, String> get() = pingFailures
    val deadServerTimes: MutableMap<String, Long> get() = failedAt
    val isActivityActive: Boolean get() = !isFinishing && !isDestroyed
    val trafficTotal: Long get() = traffic.optLong("upTotal") + traffic.optLong("downTotal")
    val autoSwitchEnabled: Boolean get() = prefs.getBoolean("flipAutoSwitch", true)
    val watchdogEnabled: Boolean get() = prefs.getBoolean("flipWatchdog", true)

    /** The screen's settings file ("keyguard"), shared with Localizer. */
    val prefs: SharedPreferences by lazy { getSharedPreferences("keyguard", MODE_PRIVATE) }

    fun prefs(): SharedPreferences = prefs

    fun preferences(): SharedPreferences = prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createdAt = SystemClock.elapsedRealtime()
        billing = TaskExecutor(this)
        selectedLocation = prefs.getString("flipLocation", "AUTO") ?: "AUTO"
        container = FrameLayout(this)
        setContentView(container)
        ViewCompat.setOnApplyWindowInsetsListener(container, MainActivityCallback(this, 2))
        @Suppress("UNCHECKED_CAST")
        vpnPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            MainActivityCallback(this, 0) as ActivityResultCallback<ActivityResult>,
        )
        @Suppress("UNCHECKED_CAST")
        notificationLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            MainActivityCallback(this, 1) as ActivityResultCallback<Boolean>,
        )
        // The scanner's text reaches processText through the dispatcher, after the page is ready.
        scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.getStringExtra("SCAN_RESULT")?.let { container.post(TaskDispatcher(18, this, it)) }
        }
        // Each reward phase is pushed to the page as it happens.
        AdsManager.rewardListener = ResultSupplier(this, 0)
        ContextCompat.registerReceiver(this, receiver, IntentFilter(NotificationUtils.ACTION_UI), ContextCompat.RECEIVER_NOT_EXPORTED)
        rebuildInterface(false)
        lifecycleScope.launch { load() }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        foreground = true
        syncStatus(false)
        // A page that lost its state while in the background is rebuilt (StateCheckCallback).
        @Suppress("UNCHECKED_CAST")
        if (pageLoaded) web.evaluateJavascript("typeof window.updateState === 'function'", StateCheckCallback(this) as ValueCallback<String>)
        lifecycleScope.launch { resume() }
    }

    override fun onPause() {
        resumed = false
        foreground = false
        super.onPause()
    }

    override fun onDestroy() {
        runCatching { unregisterReceiver(receiver) }
        monitorJob?.cancel()
        sessionJob?.cancel()
        if (::web.isInitialized) web.destroy()
        super.onDestroy()
    }

    // ---- The page ----

    /** Replaces the WebView with a fresh one that loads the page again. */
    fun rebuildInterface(recovering: Boolean) {
        pageLoaded = false
        if (::web.isInitialized) {
            container.removeView(web)
            web.destroy()
        }
        web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = UiWebViewClient(this, recovering)
        web.webChromeClient = ConsoleLogChromeClient()
        container.addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        web.loadUrl(PAGE)
    }

    fun onInterfaceReady() {
        applyTopInset()
        container.post(ActivityTask(this, 0))
    }

    fun applyTopInset() {
        if (pageLoaded) web.evaluateJavascript("document.documentElement.style.setProperty('--top-inset','${topInsetDp}px')", null)
    }

    /** Posts one state push; requests made before it runs share it. Any thread. */
    fun requestStateUpdate() {
        stateRevision++
        stateChangedAt = SystemClock.elapsedRealtime()
        if (stateUpdatePosted || !::container.isInitialized) return
        stateUpdatePosted = true
        container.post(ActivityTask(this, 1))
    }

    fun refreshUi() = requestStateUpdate()

    fun updateUi() = requestStateUpdate()

    fun renderState() = requestStateUpdate()

    fun refreshState() = requestStateUpdate()

    /** Fills the snapshot fields just before a push; the pushed revision counts as shown. */
    fun prepareState() {
        selected = selectedLocation
        country = if (vpnRunning) activeCountry else if (busy) connectingCountry else ""
        ping = if (vpnRunning) activePing else -1L
        source = AccountSync.getPref("subscriptionStatus").ifBlank { "saved" }
        shownRevision = stateRevision
    }

    fun showStatus(title: String, detail: String) {
        this.title = Localizer.localize(title)
        info = Localizer.localize(detail)
        requestStateUpdate()
    }

    fun runPendingStep() {
        val step = pendingStep
        pendingStep = null
        step?.run()
    }

    /** Text handed over from outside (shared or scanned): a list of vless:// links is imported. */
    fun processText(text: String) {
        if (!pageLoaded) {
            pendingStep = Runnable { processText(text) }
            return
        }
        if (!text.contains("vless://")) return
        applyLocations(text, true)
        lifecycleScope.launch {
            loadServers(false)
            showStatus("Locations imported", "${serverCountries.size} servers are available.")
        }
    }

    /** One page command: {"type", "value", "id"} from a flipcmd:// link. */
    fun handleCommand(json: String) {
        val command = JSONObject(json)
        val type = command.optString("type")
        val value = command.optString("value")
        val id = command.optString("id")
        lastAction = JSONObject().put("type", type).put("id", id)
        // The next push carries lastAction, even for a command that changes nothing else.
        requestStateUpdate()
        when (type) {
            "ready" -> requestStateUpdate()
            "screen" -> { currentScreen = value; requestStateUpdate() }
            "connect" -> connect(value.ifBlank { selectedLocation }, false)
            "disconnect" -> disconnect()
            "select" -> selectLocation(value)
            "server" -> lifecycleScope.launch { connectServer(value, true) }
            "test" -> if (testJob?.isActive != true) testJob = lifecycleScope.launch { testServers(true) }
            "refresh" -> lifecycleScope.launch {
                try { reloadLocations(this@MainActivity) } catch (e: Exception) {
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    serverError = e.message
                    log("WARN", "Location refresh failed: ${e.javaClass.simpleName}")
                    requestStateUpdate()
                }
            }
            "sync" -> syncAccount(true)
            "favorite" -> {
                val favorites = HashSet(prefs.getStringSet("flipFavorites", emptySet()) ?: emptySet())
                if (!favorites.remove(value)) favorites.add(value)
                prefs.edit().putStringSet("flipFavorites", favorites).apply()
                requestStateUpdate()
            }
            "theme", "speedProvider", "language" -> {
                val key = when (type) { "theme" -> "flipTheme"; "speedProvider" -> "flipSpeedProvider"; else -> "flipLanguage" }
                prefs.edit().putString(key, value).apply()
                requestStateUpdate()
            }
            "autoConnect" -> { prefs.edit().putBoolean("flipAutoConnect", value == "true").apply(); requestStateUpdate() }
            "consent" -> { AccountSync.putPref("consent", value); syncAccount(true) }
            "disclosure" -> DialogAction(if (value == "accept") 1 else 0, this).onClick(null, 0)
            "seenNotice" -> {
                val seen = HashSet(prefs.getStringSet("seenNotices", emptySet()) ?: emptySet())
                seen.add(value)
                prefs.edit().putStringSet("seenNotices", seen).apply()
                requestStateUpdate()
            }
            "dismissNotice" -> { prefs.edit().putString("dismissedNotice", value).apply(); requestStateUpdate() }
            "promo" -> lifecycleScope.launch {
                // activatePromoProfile redeems the code saved here.
                AccountSync.putPref("pendingPromo", value.trim())
                activatePromo(value)
            }
            "spin" -> lifecycleScope.launch { ConnectSuspendTask().runReward(this@MainActivity, id, "spin", null) }
            "invite" -> lifecycleScope.launch { ConnectSuspendTask().runReward(this@MainActivity, id, "invite", value) }
            // The job is kept from before it starts, so the flow's own end clears it (adsBusy).
            "extraHour" -> if (!AdsManager.isAdAvailable()) {
                AdsManager.rewardJob = lifecycleScope.launch(start = CoroutineStart.LAZY) {
                    AdRewardErrorFlow(ActionRunner(0, this@MainActivity), this@MainActivity, this@MainActivity,
                        ResultSupplier(this@MainActivity, 2), ActionRunner(1, this@MainActivity)).invoke()
                }.also { it.start() }
            }
            "privacy" -> AdsManager.showPrivacyOptions(this)
            "deleteData" -> AlertDialog.Builder(this)
                .setMessage(Localizer.localize("Delete the access data stored for this device?"))
                .setPositiveButton(Localizer.localize("Delete"), DialogAction(2, this))
                .setNegativeButton(Localizer.localize("Cancel"), null)
                .show()
            "clearLogs" -> { LogStore.instance.clear(); requestStateUpdate() }
            "update" -> runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AccountSync.validateDownloadUrl(this))))
            }.onFailure { log("WARN", "Update link rejected") }
            "settings" -> startActivity(Intent(this, SettingsActivity::class.java))
            "scan" -> scanLauncher.launch(Intent(this, CaptureActivity::class.java).setAction("com.google.zxing.client.android.SCAN"))
            "buy" -> billing?.buy(value)
            "restore" -> billing?.restore()
            "bannerClick" -> lifecycleScope.launch { NodeProbe(1, this@MainActivity, value).run() }
            else -> log("WARN", "Unknown command: $type")
        }
    }

    /** A reply to a reward action, shown by the page after the next push. */
    fun showRewardResult(type: String, association: String, ok: Boolean, msg: String, pending: Boolean) {
        actionResult = JSONObject().put("type", type).put("id", association).put("ok", ok)
            .put("message", Localizer.localize(msg)).put("pending", pending)
        if (ok) syncAccount(false)
        requestStateUpdate()
    }

    fun showPromoResult(deviceId: String, email: String, ok: Boolean, message: String, pending: Boolean) {
        actionResult = JSONObject().put("type", "promo").put("ok", ok).put("message", Localizer.localize(message))
            .put("pending", pending).put("deviceId", deviceId).put("email", email)
        requestStateUpdate()
    }

    fun finishPromoActivation() = refreshAccountViews(true)

    /** Redeems the saved code; while the VPN is down it stays saved and the page says so. */
    suspend fun activatePromo(code: String) {
        val deviceId = AccountSync.getWallet().optString("installationId")
        PromoActivationCoroutine(this, code, deviceId, AccountSync.getPref("email")).invoke(null)
    }

    // ---- Account ----

    fun isAccountReady(): Boolean = AccountSync.hasConsent() && AccountSync.getWallet().has("installationId")

    fun refreshAccountViews(changed: Boolean) {
        if (changed) AccountSync.publishOwnKeys()
        requestStateUpdate()
    }

    fun refreshAccount() = syncAccount(false)

    fun reloadAccount(changed: Boolean) = refreshAccountViews(changed)

    /** Account sync in the background; a running sync is only replaced when forced. */
    fun syncAccount(force: Boolean) {
        if (accountJob?.isActive == true && !force) return
        accountJob?.cancel()
        accountJob = lifecycleScope.launch { performSync() }
    }

    suspend fun performSync(): Any? {
        if (vpnRunning && tunnelUp) {
            syncAccountThroughVpn()
            return Unit
        }
        val promo = AccountSync.getPref("pendingPromo")
        try {
            withContext(Dispatchers.IO) { AccountSync.ensureAccount(this@MainActivity) }
            log("INFO", "Account synchronized")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            log("WARN", "Account unavailable: ${e.javaClass.simpleName}")
        } finally {
            // The session start clears a saved code that nothing sent without the VPN; it waits for the next connect.
            if (promo.isNotBlank()) AccountSync.putPref("pendingPromo", promo)
        }
        applyAccountState(this, true)
        return Unit
    }

    fun finishAccountSync() = requestStateUpdate()

    /** A connection exists but its tunnel never verified. */
    fun needsRestart(): Boolean = vpnRunning && !tunnelUp && !busy

    fun restart() {
        busy = true
        lifecycleScope.launch { stopAndRestart() }
    }

    // ---- Locations and servers ----

    /** The location list last fetched (sealed by fetchFreshLocations), or null. */
    fun currentLocationSelection(): String? {
        val sealed = prefs.getString("remoteLocationsSealed", null) ?: return null
        return runCatching { FlipProxyManager.open(sealed, "locations") }.getOrNull()?.ifBlank { null }
    }

    suspend fun fetchLocationSelection(): String? = fetchFreshLocations().ifBlank { null }

    /**
     * Stores every vless:// line of [text] as a profile (guid = hash of the line, so results stay
     * with a server across reloads) and remembers the list as applied. An unchanged list is kept
     * unless [force].
     */
    fun applyLocations(text: String, force: Boolean) {
        if (!force && appliedLocations() == text) return
        val guids = saveProfiles(text)
        prefs.edit().putString("flipServerGuids", JSONArray(guids).toString())
            .putString("appliedLocationsSealed", DelayCalculator.defaultInstance.encrypt(text, "applied-locations"))
            .apply()
        log("INFO", "Locations applied: ${guids.size} servers")
    }

    private fun appliedLocations(): String? =
        prefs.getString("appliedLocationsSealed", null)?.let { runCatching { FlipProxyManager.open(it, "applied-locations") }.getOrNull() }

    private fun saveProfiles(text: String): List<String> =
        text.lines().map { it.trim() }.filter { it.startsWith("vless://") }.mapNotNull { line ->
            val profile = runCatching { VlessCodec.parser.parse(line) }.getOrNull() ?: return@mapNotNull null
            val guid = DelayCalculator.sha256Hex(line.toByteArray()).take(32)
            AppPreferences.saveProfile(guid, profile)
            guid
        }.distinct()

    /**
     * Reloads the server maps from the stored profiles (countries from promo SuspendTask case 4)
     * and returns the guids of the selected location. [force] fetches the list first.
     */
    suspend fun loadServers(force: Boolean): List<String> {
        if (force) {
            try {
                applyLocations(withContext(Dispatchers.IO) { AccountSync.getLocations() }, false)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                log("WARN", "Locations unavailable: ${e.javaClass.simpleName}")
            }
        }
        // Labelling replaces each profile's remark, which names its country and city, so the applied
        // lines are stored again first.
        val guids = withContext(Dispatchers.IO) { appliedLocations()?.let { saveProfiles(it) } } ?: run {
            val stored = runCatching { JSONArray(prefs.getString("flipServerGuids", "[]")) }.getOrDefault(JSONArray())
            (0 until stored.length()).map { stored.optString(it) }
        }
        @Suppress("UNCHECKED_CAST")
        val countries = withContext(Dispatchers.IO, SuspendTask(guids, this, null, 4) as suspend CoroutineScope.() -> Any?) as Map<String, String>
        serverCountries.clear()
        serverIds.clear()
        serverPorts.clear()
        for (guid in guids) {
            val code = countries[guid] ?: continue
            val profile = withContext(Dispatchers.IO) { AppPreferences.getProfile(guid) } ?: continue
            serverCountries[guid] = code
            serverIds[guid] = "${profile.server}:${profile.serverPort}"
            profile.serverPort?.let { serverPorts[guid] = it }
        }
        requestStateUpdate()
        val location = selectedLocation
        return serverCountries.keys.filter { guid ->
            location == "AUTO" || serverCountries[guid] == location || serverIds[guid] == location
        }
    }

    fun isRealCandidateServer(guid: String): Boolean {
        val id = serverIds[guid] ?: return false
        val port = id.substringAfterLast(':').toIntOrNull() ?: return false
        return id.substringBeforeLast(':').let { it.isNotBlank() && it != "null" } && port in 1..0xffff
    }

    fun isServerUsable(guid: String): Boolean = isRealCandidateServer(guid)

    /** The guid of the server the tunnel runs through, or "". */
    fun selectedServerKey(): String {
        val active = prefs.getString("flipActiveServer", "") ?: ""
        return serverIds.entries.firstOrNull { it.value == active }?.key ?: ""
    }

    /** The location to auto-connect to, or null when auto-connect is off. */
    fun selectedLocation(): String? = if (prefs.getBoolean("flipAutoConnect", false)) selectedLocation else null

    fun needsRefresh(): Boolean =
        System.currentTimeMillis() - prefs.getLong("locationsRefreshedAt", 0L) > 6 * 3600_000L

    fun refresh() {
        lifecycleScope.launch { updateSavedLocations() }
    }

    private fun selectLocation(location: String) {
        if (location.isBlank() || location == selectedLocation) return
        selectedLocation = location
        prefs.edit().putString("flipLocation", location).apply()
        requestStateUpdate()
        // A running tunnel moves to the new location.
        if (vpnRunning && !busy) {
            busy = true
            lifecycleScope.launch { stopAndRestart() }
        }
    }

    /** Connects to one server, chosen by its id on the page. */
    suspend fun connectServer(server: String?, force: Boolean): Any? {
        val id = server ?: selectedLocation
        if (serverIds.values.none { it == id }) {
            showStatus("Server unavailable", "Refresh locations and try again.")
            return Unit
        }
        selectLocation(id)
        if (!vpnRunning && !busy && force) startConnection()
        return Unit
    }

    /** Probes every server of the selected location; ServerPingTask and PingReport record results. */
    suspend fun testServers(force: Boolean): Any? {
        val servers = loadServers(false).ifEmpty { if (force) loadServers(true) else emptyList() }
        testedCount = 0
        totalTests = servers.size
        testingCountry = "ZZ"
        requestStateUpdate()
        try {
            val limiter = Mutex()
            coroutineScope {
                servers.mapIndexed { i, guid ->
                    async(Dispatchers.IO) { ServerPingTask(limiter, this@MainActivity, guid, i, servers).run(this) }
                }.awaitAll()
            }
            log("TEST", "Tested ${servers.size} servers")
        } finally {
            testingCountry = ""
            requestStateUpdate()
        }
        return Unit
    }

    // ---- Network ----

    private fun connectivity() = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Identifies the underlying (non-VPN) network, so ping results are kept per network. */
    fun currentNetworkKey(): String {
        val cm = connectivity()
        for (network in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(network) ?: continue
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue
            if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) continue
            val kind = if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) "wifi" else "cell"
            return "$kind:${network.networkHandle}"
        }
        return "none"
    }

    fun networkKey(): String = currentNetworkKey()

    private fun hasVpnNetwork(): Boolean = connectivity().allNetworks.any {
        connectivity().getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }

    /** Whether the system shows a VPN, and whether it is this app's. */
    fun systemVpnState(): Any = JSONObject().put("active", hasVpnNetwork()).put("own", isServiceRunning())

    /** The VPN interface is up: the service holds one, or the system reports a VPN network. */
    fun checkTunnel(): Boolean =
        (CoreManager.serviceRef?.get() as? com.v2ray.ang.service.V2RayVpnService)?.vpnInterface != null || hasVpnNetwork()

    fun isServiceRunning(): Boolean = CoreManager.serviceRef?.get() != null

    /** Brings the flags in line with the service; [query] also asks it to report (11 or 12). */
    fun syncStatus(query: Boolean) {
        vpnRunning = isServiceRunning() && CoreManager.v2rayPoint.isRunning
        if (!vpnRunning) tunnelUp = false
        if (query) sendBroadcast(Intent(NotificationUtils.ACTION_SERVICE).setPackage(packageName).putExtra("key", 1))
        requestStateUpdate()
    }

    fun syncState(query: Boolean) = syncStatus(query)

    // ---- Connect and disconnect ----

    fun connect() = startConnection()

    fun connect(auto: Boolean) = connect(selectedLocation, auto)

    fun connect(location: String, auto: Boolean) {
        if (busy) return
        if (location != selectedLocation) {
            selectedLocation = location
            prefs.edit().putString("flipLocation", location).apply()
        }
        if (auto) log("INFO", "Auto-connect: ${countryName(location)}")
        startConnection()
    }

    /**
     * Starts a connect: the disclosure must be accepted and notifications asked once (API 33+);
     * then the VPN permission (requestVpnPermission), whose grant calls [startVpn].
     */
    fun startConnection() {
        if (busy || connectJob?.isActive == true) return
        if (!prefs.getBoolean("vpnDisclosureV1", false)) {
            confirmation = CompletableDeferred()
            AlertDialog.Builder(this)
                .setTitle(Localizer.localize("VPN connection"))
                .setMessage(Localizer.localize("This app creates a VPN connection that routes your traffic through the selected server."))
                .setPositiveButton(Localizer.localize("Accept"), DialogAction(1, this))
                .setNegativeButton(Localizer.localize("Cancel"), DialogAction(0, this))
                .show()
            return
        }
        busy = true
        connectPending = true
        if (Build.VERSION.SDK_INT >= 33 && !notificationAsked &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationAsked = true
            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        connectionState = "connecting"
        isRequestingPermission = true
        pendingJob = lifecycleScope.launch { requestVpnPermission() }
    }

    /** The VPN permission is granted: runs the connect pipeline. */
    fun startVpn() {
        isRequestingPermission = false
        permissionResult?.complete(true)
        busy = true
        connectionState = "connecting"
        connectResult = CompletableDeferred()
        showStatus("Connecting", "Preparing your connection…")
        connectJob = lifecycleScope.launch {
            prepareConnection(this@MainActivity)
            ConnectSuspendTask().runConnect(this@MainActivity)
        }
    }

    /** Starts the service for the selected server and waits for its start report (31 or 32). */
    suspend fun startVpnService(): Boolean {
        if (VpnService.prepare(this) != null) return false
        val started = CompletableDeferred<Boolean>()
        startResult = started
        CoreManager.startService(this, null)
        return try { started.await() } finally { if (startResult === started) startResult = null }
    }

    /** Stops the service and waits for its interface-closed report (203); false when it hangs. */
    suspend fun stopVpn(): Boolean {
        monitorJob?.cancel()
        sessionJob?.cancel()
        disconnectRequested = true
        val service = CoreManager.serviceRef?.get()
        if (service == null) {
            if (CoreManager.v2rayPoint.isRunning) CoreManager.awaitStop()
            vpnRunning = false
            tunnelUp = false
            return !CoreManager.v2rayPoint.isRunning
        }
        val done = CompletableDeferred<Boolean>()
        stopResult = done
        service.stopService()
        val stopped = withTimeoutOrNull(10_000L) { done.await() } ?: false
        if (stopResult === done) stopResult = null
        if (stopped) {
            vpnRunning = false
            tunnelUp = false
        }
        return stopped
    }

    /**
     * A running or closing service is stopped first. A pid left by another process is stale (the
     * service runs in the app's process) and is cleared.
     */
    suspend fun awaitPreviousVpnStopped(): Boolean {
        if (isServiceRunning()) {
            transitioning = true
            val stopped = try { stopVpn() } finally { transitioning = false }
            if (!stopped) return false
        }
        val pid = AppPreferences.get("flip_vpn_owner_pid")
        if (!pid.isNullOrBlank() && pid != Process.myPid().toString()) AppPreferences.put("flip_vpn_owner_pid", "")
        return withTimeoutOrNull(5000L) {
            while (!AppPreferences.get("flip_vpn_owner_pid").isNullOrBlank()) sleep(100L)
            true
        } ?: false
    }

    suspend fun waitForServiceRelease() {
        while (CoreManager.serviceRef?.get() != null) sleep(100L)
    }

    fun disconnect() {
        val job = connectJob
        // Cancelling the pipeline makes runConnect clean up and report "Disconnected".
        if (job?.isActive == true) {
            job.cancel()
            return
        }
        if (busy) return
        busy = true
        connectionState = "disconnecting"
        showStatus("Disconnecting", "Closing the secure connection…")
        lifecycleScope.launch { disconnectAndFinish() }
    }

    fun finishDisconnect() {
        vpnRunning = false
        tunnelUp = false
        connectionState = "idle"
        activeCountry = "ZZ"
        activePing = -1L
        showStatus("Disconnected", "Your next connection starts here.")
    }

    fun restartConnection() = startConnection()

    fun switchServer() {
        lifecycleScope.launch { switchServer(this@MainActivity, false) }
    }

    /** The tunnel verified: exit-location check, account sync through the VPN. */
    fun onTunnelConnected() {
        failedChecks = 0
        val node = UUID.randomUUID().toString()
        exitCheckNode = node
        exitState = JSONObject().put("phase", "checking")
        lifecycleScope.launch { NodeProbe(0, this@MainActivity, node).run() }
        lifecycleScope.launch { syncAccountThroughVpn() }
        requestStateUpdate()
    }

    /** While connected: refreshes the status and account views every minute. */
    suspend fun trackSession() {
        while (vpnRunning) {
            sleep(60_000L)
            syncStatus(false)
            refreshAccountViews(false)
        }
    }

    suspend fun monitorConnection() = coroutineScope {
        launch { TrafficWatchdog(this@MainActivity).run() }
        ConnectionWatchdog(this@MainActivity).run(this)
    }

    /** On every return to the screen: ad-session recovery, auto-connect, status. */
    suspend fun resume(): Any? {
        recoverAndAutoConnect()
        return Unit
    }

    /** First load: saved servers (or a fetch when there are none), the splash, then [resume]. */
    suspend fun load(): Any? {
        if (loadServers(false).isEmpty() && serverCountries.isEmpty()) {
            try {
                reloadLocations(this)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                serverError = e.message
                log("WARN", "Location refresh unavailable: ${e.javaClass.simpleName}")
            }
        }
        delay(this)
        if (AccountSync.hasConsent()) syncAccount(false)
        return Unit
    }
}
