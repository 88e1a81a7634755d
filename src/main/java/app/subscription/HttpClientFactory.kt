package app.subscription

import app.flip.util.PortUtils
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** OkHttp clients for the account service and the probes, direct or through the local HTTP proxy. */
object HttpClientFactory {
    /**
     * With useVpn the calls go through the core's local HTTP proxy on proxyPort, whose credentials
     * DelayCalculator's authenticator adds; otherwise they go direct. Redirects are not followed,
     * since callers treat a 3xx reply as a failed route.
     */
    @JvmStatic
    fun create(useVpn: Boolean, connectMs: Long, readMs: Long, proxyPort: Int): OkHttpClient =
        OkHttpClient.Builder()
            .proxy(if (useVpn) Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", proxyPort)) else Proxy.NO_PROXY)
            .proxyAuthenticator(DelayCalculator.defaultInstance)
            .connectTimeout(connectMs, TimeUnit.MILLISECONDS)
            .readTimeout(readMs, TimeUnit.MILLISECONDS)
            .writeTimeout(readMs, TimeUnit.MILLISECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()

    /** The port of the core's local HTTP proxy: the SOCKS port itself, or the one above it. */
    @JvmStatic
    fun socksPort(): Int =
        PortUtils.parsePort(10808, AppPreferences.getString("pref_socks_port")) + if (PortUtils.sharesSocksPort()) 0 else 1

    @JvmStatic
    fun getSocksPort(): Int = socksPort()

    // The selector a client should use: the given one, or null when none is set, in which case
    // the caller falls back to a NoProxySelector.
    fun resolveProxySelector(selector: java.net.ProxySelector?): java.net.ProxySelector? = selector

    // The user the core's local proxy expects; blank when the proxy has no authentication.
    @JvmStatic
    fun getProxyUser(): String = AppPreferences.getString("flip_local_proxy_user").orEmpty()
}
