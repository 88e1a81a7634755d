package com.v2ray.ang.dto

/**
 * One server profile, as parsed from a share link and stored per guid. The port is kept as text
 * because links carry it that way; callers parse it where they need a number.
 */
data class ProfileItem(
    var configType: EConfigType = EConfigType.VLESS,
    var remarks: String = "",
    var server: String? = null,
    var serverPort: String? = null,
    var password: String? = null,
    var flow: String? = null,
    var security: String? = null,
    var sni: String? = null,
    var network: String? = null,
)
