package app.subscription

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.flip.util.PortUtils
import app.promo.SuspendTask
import com.v2ray.ang.dto.ProfileItem
import com.v2ray.ang.service.V2RayVpnService
import vpn.ServiceHandle
import kotlinx.coroutines.CompletableDeferred
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libv2ray.Libv2ray
import libv2ray.V2RayPoint
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.SoftReference

/**
 * Owns the proxy core: which server is selected, the core's config and ports, starting and
 * stopping it for the VPN service, and the stats loop.
 */
object CoreManager {
    private const val KEY_SELECTED = "selected_server"

    @JvmField val instance: CoreManager = this

    @JvmField val v2rayPoint: V2RayPoint = Libv2ray.newV2RayPoint(DelayCalculator(), false)

    /** The same core; the service status checks read it under this name. */
    @JvmField val vpnService: V2RayPoint = v2rayPoint

    val v2RayPoint: V2RayPoint get() = v2rayPoint

    /** The running VPN service, set while the core belongs to it. */
    @JvmField var serviceRef: SoftReference<ServiceHandle>? = null

    // Set by AngApplication at process start; settings and the vault need it before any connect.
    private var appContext: Context? = null

    private var statsJob: Job? = null

    fun attach(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getAppContext(): Context? = appContext

    /** Makes [guid] the profile the next core start uses. */
    @JvmStatic
    fun selectServer(context: Context, guid: String) {
        AppPreferences.put(KEY_SELECTED, guid)
    }

    @JvmStatic
    fun startService(context: Context, guid: String?) {
        if (guid != null) selectServer(context, guid)
        val intent = Intent(context, V2RayVpnService::class.java)
        if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
    }

    /** Starts the core for [service] with the selected profile; false when none is usable. */
    fun startCore(service: V2RayVpnService): Boolean {
        serviceRef = SoftReference(service)
        val profile = AppPreferences.getProfile(AppPreferences.get(KEY_SELECTED).orEmpty()) ?: return false
        if (profile.server.isNullOrBlank()) return false
        return try {
            if (v2rayPoint.isRunning) v2rayPoint.stopLoop()
            v2rayPoint.setConfigureFileContent(buildConfig(profile).toString())
            v2rayPoint.runLoop(false)
            true
        } catch (e: Exception) {
            Log.e("com.example.vpn", "Failed to start the core", e)
            false
        }
    }

    /** Local SOCKS port and, unless the port is shared, the HTTP port one above it. */
    fun buildConfig(profile: ProfileItem): JSONObject {
        val socksPort = PortUtils.parsePort(10808, AppPreferences.get("pref_socks_port"))
        val inbounds = JSONArray()
        if (PortUtils.sharesSocksPort()) {
            inbounds.put(inbound("mixed", socksPort))
        } else {
            inbounds.put(inbound("socks", socksPort)).put(inbound("http", socksPort + 1))
        }
        val user = JSONObject().put("id", profile.password.orEmpty()).put("encryption", "none").put("flow", profile.flow.orEmpty())
        val server = JSONObject().put("address", profile.server).put("port", profile.serverPort?.toIntOrNull() ?: 443)
            .put("users", JSONArray().put(user))
        val stream = JSONObject().put("network", profile.network ?: "tcp").put("security", profile.security ?: "none")
            .put("tlsSettings", JSONObject().put("serverName", profile.sni.orEmpty()))
        val outbound = JSONObject().put("tag", "proxy").put("protocol", "vless")
            .put("settings", JSONObject().put("vnext", JSONArray().put(server))).put("streamSettings", stream)
        return JSONObject().put("inbounds", inbounds).put("outbounds", JSONArray().put(outbound))
            .put("stats", JSONObject())
    }

    private fun inbound(protocol: String, port: Int) =
        JSONObject().put("tag", protocol).put("protocol", protocol).put("listen", "127.0.0.1").put("port", port)

    /** Starts the per-second traffic messages (201) for the running service. */
    @JvmStatic
    fun queryStats() {
        val service = serviceRef?.get() as? V2RayVpnService ?: return
        statsJob?.cancel()
        statsJob = service.serviceScope.launch { with(TrafficMonitor(listOf("proxy"), service)) { this@launch.invoke() } }
    }

    /** First stop step: no more stats while the core goes down. */
    fun prepareStop() {
        statsJob?.cancel()
        statsJob = null
    }

    /** Stops the core loop; true when it no longer runs. Sends message 41 when a service owns it. */
    suspend fun awaitStop(): Boolean {
        val service = serviceRef?.get() as? V2RayVpnService
        if (service == null) {
            if (v2rayPoint.isRunning) v2rayPoint.stopLoop()
            return !v2rayPoint.isRunning
        }
        val handle = CompletableDeferred<Boolean>()
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, SuspendTask(handle, service, null, 3) as suspend CoroutineScope.() -> Any?)
        return handle.await()
    }

    // The form the first build's hand-written stop frame calls: runs awaitStop() with that frame as its continuation.
    @JvmName("awaitStopFrom")
    fun awaitStop(continuation: Continuation<Any?>): Any? =
        (suspend { awaitStop() }).startCoroutineUninterceptedOrReturn(continuation)

    /** Restarts a running core so it picks up the current selection and ports. */
    suspend fun refresh(): Any? {
        val service = serviceRef?.get() as? V2RayVpnService ?: return false
        if (!v2rayPoint.isRunning) return false
        return withContext(Dispatchers.IO) {
            v2rayPoint.stopLoop()
            startCore(service)
        }
    }
}
