package app.subscription

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Turns an account route into a base URL without a trailing slash, query or fragment. */
object UrlNormalizer {
    /**
     * Returns null for a route that cannot be used. Mirrors must be https; the configured primary
     * keeps its scheme so that getAccountRoutes can refuse a non-https one loudly.
     */
    fun normalize(url: String, primary: Boolean): String? {
        val parsed = url.trim().toHttpUrlOrNull() ?: return null
        if (!primary && !parsed.isHttps) return null
        if (parsed.username.isNotEmpty() || parsed.password.isNotEmpty()) return null
        if (parsed.query != null || parsed.fragment != null) return null
        return parsed.toString().trimEnd('/')
    }
}
