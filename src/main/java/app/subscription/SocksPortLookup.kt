/*
 * Both the ad-routing start and the delay probe derive the same local port: the parsed
 * pref_socks_port value, plus one when PortUtils.useSocksPort() is false, so a parsed 10808
 * becomes 10809.
 */
package app.subscription

import app.flip.util.PortUtils
import app.subscription.DelayCalculator as ProxyManager

suspend fun startSocksAdRouting() {
    ProxyManager.defaultInstance.startAdRouting(
        port = PortUtils.parsePort(
            defaultPort = 10808,
            requestedPort = AppPreferences.instance.getString("pref_socks_port")
        ) + if (PortUtils.useSocksPort()) 0 else 1,
    )
}

suspend fun clearSocksAdRouting() {
    // Clearing needs no port, unlike the other two calls.
    ProxyManager.clearAdRouting()
}

suspend fun measureSocksDelay(timeoutMs: Int): Long {
    return ProxyManager.measureProxyDelay(
        PortUtils.parsePort(
            defaultPort = 10808,
            requestedPort = AppPreferences.instance.getString("pref_socks_port")
        ) + if (PortUtils.useSocksPort()) 0 else 1,
        timeoutMs,
        10,
    )
}
