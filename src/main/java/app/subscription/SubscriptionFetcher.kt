/*
 * Downloads a subscription over HTTPS with a short-lived OkHttp client and returns the parsed
 * text. fetchSubscription builds a client with fixed timeouts, no idle pooled connections and
 * automatic redirects turned off, then hands it to fetchFollowingRedirects, which follows
 * redirects itself while keeping them on the source host. Failures are logged through
 * describeError, which folds the exception's cause chain into a short reason plus any errno names
 * found in messages. The client's pool and dispatcher are shut down after every fetch, and
 * contentRevision supplies a short hash for the success log.
 */
package app.subscription

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocketFactory
import app.subscription.HttpStatusException as HttpError
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import app.subscription.DelayCalculator as ProxyAuthenticators
import app.subscription.HttpClientFactory as WebView

object SubscriptionFetcher {

    /**
     * Fallback selector for the client when resolveProxySelector yields null.
     */
    val noProxySelector = NoProxySelector()

    fun describeError(e: Exception): String {
        val causes = generateSequence(e as Throwable) { it.cause }.toList()
        // Branches are tried in order, so the first match wins wherever it sits in the chain; an
        // SSLHandshakeException caused by a CertificateExpiredException reports "certificate
        // expired", not "TLS handshake".
        val reason = when {
            causes.any { it is HttpError } -> "HTTP ${(causes.first { it is HttpError } as HttpError).code}"
            causes.any { it is CertificateExpiredException } -> "certificate expired"
            causes.any { it is CertificateNotYetValidException } -> "certificate not yet valid; check device clock"
            causes.any { it is SSLPeerUnverifiedException } -> "TLS certificate validation"
            causes.any { it is SSLHandshakeException } -> "TLS handshake"
            causes.any { it is UnknownHostException } -> "DNS lookup"
            causes.any { it is SocketTimeoutException } -> "timeout"
            causes.any { it is ConnectException } -> "connection refused or unreachable"
            else -> e.javaClass.simpleName
        }
        val errnoNames = setOf(
            "EPERM", "EACCES", "ENONET", "ENETUNREACH", "EHOSTUNREACH", "ECONNREFUSED",
            "ECONNRESET", "ENETDOWN", "ETIMEDOUT", "EBADF", "EPIPE",
            "EAI_NODATA", "EAI_AGAIN", "EAI_NONAME"
        )
        // Every message in the chain is scanned for all-caps tokens of two or more characters, and
        // only listed errno names are kept, without duplicates; a ConnectException whose message
        // contains "ECONNREFUSED (Connection refused)" yields "connection refused or unreachable
        // [ECONNREFUSED]".
        val errnos = causes.flatMap { cause ->
            Regex("[A-Z][A-Z_]+").findAll(cause.message ?: "").map { it.value }.filter { it in errnoNames }
        }.distinct()
        return if (errnos.isEmpty()) reason else "$reason [${errnos.joinToString(",")}]"
    }

    fun fetchSubscription(
        source: String,
        log: (String) -> Unit,
        proxy: Proxy? = null,
    ): String {
        val dns = Dns.SYSTEM
        val socketFactory = SocketFactory.getDefault()
        val proxyAuthenticator = ProxyAuthenticators.default
        val proxySelector = WebView.resolveProxySelector(ProxySelector.getDefault())
        // Every changed connection setting drops the builder's cached route database.
        val client = OkHttpClient.Builder().apply {
            this.proxy(proxy)
            // OkHttp uses the explicit proxy when it is non-null and consults this selector only
            // otherwise.
            val selector = WebView.resolveProxySelector(proxySelector) ?: noProxySelector
            this.proxySelector(selector)
            // OkHttp rejects an SSLSocketFactory here as well; this check fails first, with its
            // own message.
            require(socketFactory !is SSLSocketFactory) { "socketFactory instanceof SSLSocketFactory" }
            this.socketFactory(socketFactory)
            this.dns(dns)
            this.proxyAuthenticator(proxyAuthenticator)
            // No idle connections are kept, so together with the Connection: close header each
            // request opens a new socket.
            connectionPool(ConnectionPool(0, 1L, TimeUnit.SECONDS))
            connectTimeout(5L, TimeUnit.SECONDS)
            readTimeout(8L, TimeUnit.SECONDS)
            // Each redirect hop is a separate call, so this 14-second cap applies per hop, not to
            // the whole chain.
            callTimeout(14L, TimeUnit.SECONDS)
            retryOnConnectionFailure(true)
            // Redirects are followed by hand so that each target can be checked before it is
            // requested.
            followRedirects(false)
            followSslRedirects(false)
        }.build()
        val dispatcher = client.dispatcher
        val connectionPool = client.connectionPool
        // Used only to label log lines.
        val routeKind = if (proxy == null || proxy == Proxy.NO_PROXY) "phone default" else "VPN tunnel"
        return try {
            fetchFollowingRedirects(source, log, routeKind, client)
        } catch (e: IOException) {
            // Only IOExceptions are logged here; a failed require throws IllegalArgumentException,
            // which passes through unlogged.
            log("Source GET using $routeKind failed: ${describeError(e)}")
            throw e
        } finally {
            // Runs on success and failure alike, releasing the pooled connections and dispatcher
            // threads of a client that is used for only one fetch.
            connectionPool.evictAll()
            (dispatcher.executorService as ThreadPoolExecutor).shutdown()
        }
    }

    private fun fetchFollowingRedirects(
        source: String,
        log: (String) -> Unit,
        routeKind: String,
        client: OkHttpClient,
    ): String {
        require(AssetCipher.isSafeHttpsUrl(source)) { "Invalid source" }
        var url = source.trim().toHttpUrl()
        // Redirects may only stay on the source host, with or without its "www." prefix.
        val bareHost = url.host.removePrefix("www.")
        val trustedHosts = setOf(bareHost, "www.$bareHost")
        // At most four requests, so up to three redirects are followed; a fourth redirect ends the
        // loop and reaches the too-many-redirects error.
        repeat(4) {
            // Checked at the top of every pass, so the source URL meets the same rules as every
            // redirect target.
            require(
                url.scheme == "https" && url.host in trustedHosts &&
                    url.port == 443 && url.username.isEmpty() && url.password.isEmpty()
            ) { "Invalid subscription redirect" }
            val request = Request.Builder()
            request.url(url)
            request.method("GET", null)
            request.addHeader("Accept", "*/*")
            request.addHeader("Cache-Control", "no-cache, no-store, max-age=0")
            request.addHeader("Pragma", "no-cache")
            request.addHeader("Connection", "close")
            client.newCall(request.build()).execute().use { response ->
                if (response.code in listOf(301, 302, 303, 307, 308)) {
                    val location =
                        response.header("Location") ?: throw HttpError(response.code)
                    // resolve returns null for a link it cannot parse, and the catch also maps
                    // IllegalArgumentException to null; either case becomes HttpError with the
                    // redirect code.
                    val resolved = try {
                        url.resolve(location)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                    url = resolved ?: throw HttpError(response.code)
                } else {
                    // Any other status, including other 2xx codes, fails with its code, which
                    // describeError reports as "HTTP <code>".
                    if (response.code != 200) throw HttpError(response.code)
                    val body = response.body
                        ?: throw IOException("Empty subscription response")
                    val content = body.byteStream().use { input ->
                        val out = ByteArrayOutputStream()
                        val buffer = ByteArray(8 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            // The limit is checked before writing, so a body of exactly 2,097,152
                            // bytes is accepted and one byte more fails.
                            if (out.size() + read > 2 * 1024 * 1024) {
                                throw IOException("Subscription response too large")
                            }
                            out.write(buffer, 0, read)
                        }
                        out.toString("UTF-8")
                    }
                    // The parsed text, not the raw body, is logged, hashed and returned; an empty
                    // result still counts as one line.
                    val lines = SubscriptionParser.parseSubscription(content)
                    log(
                        "Source GET completed using $routeKind: " +
                            "${lines.lines().size} locations; revision ${contentRevision(lines)}"
                    )
                    return lines
                }
            }
        }
        throw IOException("Too many subscription redirects")
    }

    fun contentRevision(content: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(content.toByteArray(Charsets.UTF_8))
        // Takes the first 6 digest bytes as 12 uppercase hex characters; masking with 0xFF turns a
        // byte of -1 into "FF" instead of a sign-extended "FFFFFFFF".
        return digest.take(6).joinToString(separator = "") { "%02X".format(it.toInt() and 0xFF) }
    }

}
