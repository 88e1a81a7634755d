package app.subscription

import app.flip.util.PortUtils
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL

/**
 * Checks of the running tunnel through the app's local HTTP proxy. The probes themselves are
 * DelayCalculator's; this adds the proxy port and the exit-location trace.
 */
object FlipProxyManager {
    /** Why the last tunnel check failed, or "" after a success or a reset. */
    @Volatile
    @JvmStatic
    var lastProbeError = ""
        private set

    // Called before each candidate so a reported probe error belongs to that candidate.
    @JvmStatic
    fun reset() {
        lastProbeError = ""
    }

    /** The local HTTP proxy port: the SOCKS port setting, plus one unless the port is shared. */
    @JvmStatic
    fun proxyPort(): Int =
        PortUtils.parsePort(10808, AppPreferences.get("pref_socks_port")) + if (PortUtils.sharesSocksPort()) 0 else 1

    @JvmStatic
    @JvmOverloads
    fun measureProxyDelay(port: Int = proxyPort(), timeoutMs: Int = 6000): Long =
        DelayCalculator.measureProxyDelay(port, timeoutMs)

    // The compiled default-argument form the first build's callers use: bit 4 of the mask marks the
    // timeout as left out, so the default applies.
    @JvmStatic
    fun measureProxyDelay(port: Int, timeoutMs: Int, defaultsMask: Int): Long =
        if (defaultsMask and 4 != 0) measureProxyDelay(port) else measureProxyDelay(port, timeoutMs)

    // A quick TCP check that the core's local proxy accepts connections.
    @JvmStatic
    fun isLocalProxyReady(): Boolean = runCatching {
        java.net.Socket().use { it.connect(InetSocketAddress("127.0.0.1", proxyPort()), 120) }
        true
    }.getOrDefault(false)

    /** An HTTPS round trip through the tunnel in ms, or -1 when it failed within timeoutMs. */
    @JvmStatic
    fun verifyTunnel(timeoutMs: Int): Long {
        val delay = DelayCalculator.measureProxyDelay(proxyPort(), timeoutMs)
        lastProbeError = if (delay >= 0L) "" else DelayCalculator.getLastProxyStatus()
        return delay
    }

    /** The exit location seen through the tunnel as (country code, colocation), or null. */
    @JvmStatic
    fun socksTrace(): Pair<String, String>? {
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", proxyPort()))
        for (url in CdnTraceLocator.traceUrls) {
            try {
                val connection = URL(url as String).openConnection(proxy) as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                val text = try {
                    if (connection.responseCode != 200) continue
                    connection.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    connection.disconnect()
                }
                val location = CdnTraceLocator.fetchLocation(text) ?: continue
                return Pair(location.first as String, location.second as String)
            } catch (e: Exception) {
                lastProbeError = e.javaClass.simpleName
            }
        }
        return null
    }

    /** Opens a value sealed with DelayCalculator.encrypt for the same purpose. */
    @JvmStatic
    fun open(payload: String, purpose: String): String = DelayCalculator.defaultInstance.decrypt(payload, purpose)
}
