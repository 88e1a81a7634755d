package app.subscription

/**
 * Account route memory: failure cooldown deadlines keyed "<useVpn>|<route>" (elapsedRealtime ms)
 * and the last route that answered, per transport. Callers synchronize on the cache itself.
 */
class RouteCache(capacity: Int) {
    @JvmField
    val map: MutableMap<String, Long> = LinkedHashMap(capacity)

    // Keyed by the boxed useVpn flag; FlaggedFirstComparator puts this route first.
    @JvmField
    val values: LinkedHashMap<Boolean, String> = LinkedHashMap()

    @Synchronized
    fun markSuccess(route: String, useVpn: Boolean) {
        values[useVpn] = route
        // A route that answered is no longer cooling down on this transport.
        map.remove("$useVpn|$route")
    }
}
