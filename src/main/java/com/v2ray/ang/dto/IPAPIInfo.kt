package com.v2ray.ang.dto

/**
 * Answer of an IP lookup service, read with Gson. Services name the same values differently, so
 * every spelling seen is kept and callers take the first that is present.
 */
data class IPAPIInfo(
    var ip: String? = null,
    var clientIp: String? = null,
    var ip_addr: String? = null,
    var query: String? = null,
    var country: String? = null,
    var country_code: String? = null,
    var countryCode: String? = null,
)
