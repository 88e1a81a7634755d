package com.v2ray.ang.dto

/** Outbound protocol of a server profile; this app builds its tunnels from VLESS links. */
enum class EConfigType {
    VMESS,
    CUSTOM,
    SHADOWSOCKS,
    SOCKS,
    VLESS,
    TROJAN,
    WIREGUARD,
    HYSTERIA2,
    HTTP,
}
