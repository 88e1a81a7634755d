package app.flip.util

/**
 * Local proxy ports. The SOCKS port comes from the "pref_socks_port" setting; the HTTP inbound the
 * app probes through listens one port above it unless both share one port.
 */
object PortUtils {
    // A port setting is 1 to 5 digits; anything else falls back to the default.
    @JvmField
    val pattern = Regex("[0-9]{1,5}")

    @JvmStatic
    fun parsePort(defaultPort: Int, requestedPort: String?): Int {
        val text = requestedPort?.trim().orEmpty()
        if (!pattern.matches(text)) return defaultPort
        val port = text.toInt()
        return if (port in 1..65535) port else defaultPort
    }

    /** False: the core opens its HTTP inbound on the SOCKS port + 1, so callers add one. */
    @JvmStatic
    fun sharesSocksPort(): Boolean = false

    // The same two helpers under the names other callers use.
    @JvmStatic
    fun resolvePort(defaultPort: Int, requestedPort: String?): Int = parsePort(defaultPort, requestedPort)

    @JvmStatic
    fun usesSharedPort(): Boolean = sharesSocksPort()

    @JvmStatic
    fun useSocksPort(): Boolean = sharesSocksPort()

    @JvmStatic
    fun isLocalOnly(): Boolean = sharesSocksPort()
}
