/*
 * Measures latency through a local proxy port by racing HTTPS probes on a thread pool, routes the
 * JVM default ProxySelector and WebView through that port for ads, and keeps two Android Keystore
 * keys: an AES-GCM key that seals strings bound to a purpose label and an EC key that signs
 * account requests. The result of the last delay probe is kept in a companion volatile field that
 * getLastProxyStatus reads. Ad routing keeps the previous selector in companion fields so
 * clearAdRouting can restore it. The class also acts as an OkHttp proxy authenticator and as the
 * V2Ray service callback, forwarding stop and socket-protect calls to the running service.
 */
package app.subscription

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.Socket
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import libv2ray.V2RayVPNServiceSupportsSet
import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject
import app.subscription.ConnectivityCheck as DelayProbeTask
import app.subscription.HttpClientFactory as LocalProxyConfig
import app.subscription.ProbeRequest as DelayProbe

// Hands readTextLimited a fresh Reader over the body (BodyReader mode 1).
typealias ReaderSource = () -> java.io.Reader

private fun ReaderSource.openReader(): java.io.Reader = invoke()

/** Signs requests and seals local data with keystore keys; also probes and routes through the local proxy. */
class DelayCalculator : Authenticator, V2RayVPNServiceSupportsSet {
    // Companion state is process-wide: the selector fields, the proxy status and the cached AES
    // key are shared by every DelayCalculator instance, including the separate ones created here.
    companion object {
        val defaultInstance = DelayCalculator()
        // The vault, the request signer and the proxy authenticator are all this instance.
        val default: DelayCalculator get() = defaultInstance
        val decoder: DelayCalculator get() = defaultInstance
        val instance: DelayCalculator get() = defaultInstance
        /**
         * tertiaryInstance and secondaryInstance are distinct objects; signRequest synchronizes on
         * the instance, so calls made through different instances are serialized only by the
         * device lock file.
         */
        val tertiaryInstance = DelayCalculator()
        val secondaryInstance = DelayCalculator()
        /**
         * Holds the default selector that was installed before enableAdRouting, possibly null; a
         * non-null adRouteSelector marks routing as active.
         */
        private var savedProxySelector: ProxySelector? = null
        private var adRouteSelector: LocalProxySelector? = null

        // Runs WebView proxy-override callbacks on the calling thread.
        private val directExecutor = Executor { it.run() }

        /**
         * An empty string after a success, "proxy not ready" when the TCP connect fails, "timeout"
         * when the overall deadline passes, and otherwise the message from the last failed probe.
         */
        @Volatile
        private var proxyStatus = "not ready"

        @Volatile
        private var cachedKey: SecretKey? = null

        /**
         * Each byte is masked to 0..255 and printed as two lowercase hex digits, so a 32-byte
         * digest becomes 64 characters; for example, byte -1 gives "ff".
         */
        fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString(separator = "") { b ->
                "%02x".format(java.util.Locale.ROOT, (b.toInt() and 0xff))
            }

        fun getLastProxyStatus(): String = proxyStatus

        @JvmStatic
        fun readTextLimited(body: ReaderSource): String {
            return body.openReader().use { reader ->
                val out = StringBuilder()
                val buffer = CharArray(4096)
                while (true) {
                    val read = reader.read(buffer)
                    if (read < 0) break
                    // A chunk that would push the total past 65536 chars throws
                    // IllegalArgumentException before it is appended, so a 65536-char body passes
                    // and a 65537-char body fails.
                    require(out.length + read <= 65536)
                    out.append(buffer, 0, read)
                }
                out.toString()
            }
        }

        /**
         * Does nothing when routing is not active. The JVM selector is restored only if ours is
         * still the default, so a selector installed later by other code stays in place; the
         * coroutine then suspends until WebView confirms that the override is cleared.
         */
        suspend fun clearAdRouting() {
            val selector = adRouteSelector ?: return
            if (ProxySelector.getDefault() === selector) {
                ProxySelector.setDefault(savedProxySelector)
            }
            adRouteSelector = null
            savedProxySelector = null
            if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    ProxyController.getInstance().clearProxyOverride(directExecutor) {
                        continuation.resume(Unit)
                    }
                }
            }
        }

        // Some callers still pass the compiled defaults mask as a third argument; it is ignored.
        fun measureProxyDelay(port: Int, timeoutMs: Int, @Suppress("UNUSED_PARAMETER") defaultsMask: Int): Long =
            measureProxyDelay(port, timeoutMs)

        @JvmStatic
        @JvmOverloads
        fun measureProxyDelay(port: Int, timeoutMs: Int = 6000): Long {
            try {
                // A 120 ms TCP connect shows whether anything is listening on the port before any
                // threads or HTTP calls are spent.
                Socket().use { tcpProbe ->
                    tcpProbe
                        .connect(
                            InetSocketAddress("127.0.0.1", port),
                            120
                        )
                }
            } catch (e: Exception) {
                proxyStatus = "proxy not ready"
                return -1
            }

            // Each attempt is capped at 4500 ms even when the overall budget is larger; with the
            // default 6000, each attempt gets 4500 and the whole race gets 6000.
            val perAttemptMs = minOf(4500, timeoutMs).toLong()
            // Probes register their OkHttp calls here, and the finally block cancels whatever the
            // set holds.
            val activeCalls = ConcurrentHashMap.newKeySet<Call>()
            val probe = DelayProbe(perAttemptMs, port, activeCalls)
            val policyUrl =
                "".takeIf { it.startsWith("https://") }
                    ?.trimEnd('/')
                    ?.let { it + "/api/update-policy" }
            val urls =
                listOf(
                    "https://cp.cloudflare.com/generate_204",
                    "https://www.gstatic.com/generate_204",
                    policyUrl
                ).filterNotNull()
            // One daemon thread per URL lets all probes run at once, and a hung probe does not
            // keep the process alive.
            val executor =
                Executors.newFixedThreadPool(urls.size) { runnable ->
                    Thread(runnable).apply { isDaemon = true }
                }
            val completion = ExecutorCompletionService<Pair<Long, String>>(executor)
            // An absolute deadline shared by every poll below; for example, timeoutMs 6000 becomes
            // now plus 6_000_000_000 ns.
            val totalDeadline = timeoutMs * 1_000_000L + System.nanoTime()
            val futures =
                urls.map { url ->
                    completion.submit(DelayProbeTask(probe, url, timeoutMs))
                }
            try {
                // Results arrive in completion order, so the fastest success wins. A failure only
                // updates proxyStatus, and the loop waits for the next result, up to one result
                // per URL.
                repeat(urls.size) {
                    val remainingNanos = totalDeadline - System.nanoTime()
                    if (remainingNanos <= 0L) {
                        proxyStatus = "timeout"
                        return -1L
                    }
                    val finished = completion.poll(remainingNanos, TimeUnit.NANOSECONDS) ?: run {
                        proxyStatus = "timeout"
                        return -1L
                    }
                    // poll hands back only finished futures, so get does not block; an exception
                    // thrown inside a task leaves this method as ExecutionException after the
                    // cleanup below.
                    val result = finished.get()
                    if (result.first >= 0L) {
                        proxyStatus = ""
                        return result.first
                    }
                    proxyStatus = result.second
                }
            } finally {
                // Runs on every exit, including the early returns: it cancels calls still in
                // flight, interrupts the remaining tasks and stops the pool so the losing probes
                // do not keep working.
                activeCalls.forEach { call ->
                    runCatching { call.cancel() }
                }
                futures.forEach { it.cancel(true) }
                executor.shutdownNow()
            }
            return -1
        }
    }

    // Returning null tells OkHttp to give up on the proxy challenge instead of retrying it.
    override fun authenticate(
        route: Route?,
        response: Response,
    ): Request? {
        val request = response.request
        val proxy = route?.proxy
        val address = proxy?.address() as? InetSocketAddress
        // Credentials are added only for an HTTP proxy on loopback at
        // LocalProxyConfig.getSocksPort() with a non-blank user. A request that already carried
        // Proxy-Authorization gets null, so a rejected credential is not resent in a loop.
        if (proxy?.type() != Proxy.Type.HTTP ||
            address == null ||
            address.port != LocalProxyConfig.getSocksPort() ||
            (
                address.hostString != "127.0.0.1" &&
                    address.address?.isLoopbackAddress != true
            ) ||
            request.headers["Proxy-Authorization"] != null ||
            LocalProxyConfig.getProxyUser().isBlank()
        ) {
            return null
        }
        return request
            .newBuilder()
            .header(
                "Proxy-Authorization",
                okhttp3.Credentials.basic(
                    username = LocalProxyConfig.getProxyUser(),
                    password = AppPreferences.getString("flip_local_proxy_pass").orEmpty(),
                    charset =
                        Charsets.ISO_8859_1,
                ),
            ).build()
    }

    // startAdRouting and attempt both delegate to enableAdRouting, with the same checks and
    // errors.
    suspend fun startAdRouting(port: Int) = enableAdRouting(port)

    suspend fun attempt(port: Int) = enableAdRouting(port)

    // Signs an account request; the headers come from signRequest.
    fun getSigningHeaders(context: Context, pathWithQuery: String, body: ByteArray, token: String) =
        signRequest(context, pathWithQuery, body, token)

    suspend fun enableAdRouting(port: Int) {
        if (adRouteSelector != null) {
            throw IllegalStateException("Ad routing is already active.")
        }
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            throw IllegalStateException("Update Android System WebView to watch ads through VPN.")
        }
        Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port))
        savedProxySelector = ProxySelector.getDefault()
        val selector = LocalProxySelector(port, savedProxySelector)
        // Set before the WebView call so that clearAdRouting in the catch below finds the selector
        // and can undo the JVM part.
        adRouteSelector = selector
        ProxySelector.setDefault(selector)
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                ProxyController.getInstance().setProxyOverride(
                    ProxyConfig.Builder().addProxyRule("http://127.0.0.1:$port").build(),
                    directExecutor
                ) {
                    continuation.resume(Unit)
                }
            }
        } catch (e: Exception) {
            // Undo the partial routing before reporting the failure.
            clearAdRouting()
            throw e
        }
    }

    // Returns the cached key, or else loads or creates the 256-bit AES-GCM key in AndroidKeyStore.
    // @Synchronized serializes threads on one instance, and the exclusive file lock covers other
    // processes, so the check-then-generate step cannot create competing keys.
    @Synchronized
    @Throws(Exception::class)
    private fun getOrCreateKey(): SecretKey {
        cachedKey?.let { return it }
        val lockFile = File(CoreManager.getAppContext()!!.noBackupFilesDir, "flip-vault.lock")
        val key =
            RandomAccessFile(lockFile, "rw").use { file ->
                file.channel.lock().use {
                    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    if (!keyStore.containsAlias("flip-local-v1")) {
                        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                        // With randomized encryption required, the keystore chooses the IV on each
                        // encrypt, which is why encrypt reads cipher.iv after init instead of
                        // supplying one.
                        generator.init(
                            KeyGenParameterSpec
                                .Builder(
                                    "flip-local-v1",
                                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                                ).setKeySize(256)
                                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                .setRandomizedEncryptionRequired(true)
                                .build()
                        )
                        generator.generateKey()
                    }
                    keyStore.getKey("flip-local-v1", null) as SecretKey
                }
            }
        cachedKey = key
        return key
    }

    // Signs, with ECDSA over P-256, a newline-joined canonical string: a fixed tag, the method,
    // the path with its query, Unix seconds, a random UUID nonce, and SHA-256 hex of the body and
    // of the token. The key pair is created on first use under the same instance and file locking
    // as the AES key.
    @Throws(Exception::class)
    fun signRequest(
        context: Context,
        pathWithQuery: String,
        body: ByteArray,
        token: String,
    ): Map<String, String> {
        val entry =
            synchronized(this) {
                RandomAccessFile(File(context.noBackupFilesDir, "flip-device.lock"), "rw").use { file ->
                    file.channel.lock().use {
                        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                        if (!keyStore.containsAlias("flip-device-proof-v1")) {
                            KeyPairGenerator
                                .getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
                                .apply {
                                    initialize(
                                        KeyGenParameterSpec
                                            .Builder(
                                                "flip-device-proof-v1",
                                                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
                                            ).setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                                            .setDigests(KeyProperties.DIGEST_SHA256)
                                            .build()
                                    )
                                }.generateKeyPair()
                        }
                        keyStore.getEntry("flip-device-proof-v1", null) as KeyStore.PrivateKeyEntry
                    }
                }
            }
        // Whole seconds since the epoch; for example, 12_345_678 ms becomes "12345".
        val timestamp = (System.currentTimeMillis() / 1000L).toString()
        val nonce = UUID.randomUUID().toString()
        // Any change in field order, separator or encoding changes the signed bytes. Only the
        // token's hash goes into the signature; the token is not part of the returned headers.
        val canonical =
            listOf(
                "FLIP1",
                "POST",
                pathWithQuery,
                timestamp,
                nonce,
                sha256Hex(body),
                sha256Hex(token.toByteArray())
            ).joinToString("\n")
        val signature =
            Signature.getInstance("SHA256withECDSA").let { signer ->
                signer.initSign(entry.privateKey)
                signer.update(canonical.toByteArray())
                signer.sign()
            }
        // The public key comes from the keystore certificate, X.509-encoded and base64 without
        // line breaks, so the receiver can verify the signature with it.
        return mapOf(
            "X-Flip-Key" to
                Base64.encodeToString(
                    entry.certificate.publicKey.encoded,
                    Base64.NO_WRAP,
                ),
            "X-Flip-Time" to timestamp,
            "X-Flip-Nonce" to nonce,
            "X-Flip-Signature" to Base64.encodeToString(signature, Base64.NO_WRAP)
        )
    }

    // Returns JSON with base64 "iv" and base64 ciphertext plus tag. purpose is bound as AAD, so
    // decrypt must get the same purpose string or the tag check fails.
    fun encrypt(
        text: String,
        purpose: String
    ): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        cipher.updateAAD(purpose.toByteArray())
        return JSONObject()
            .put("iv", Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
            .put("data", Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP))
            .toString()
    }

    // A wrong purpose, altered data or a different key makes doFinal throw AEADBadTagException
    // instead of returning text.
    fun decrypt(
        payload: String,
        purpose: String,
    ): String {
        // Only the listed location purposes and the three mmkv prefixes are gated; when
        // IntegrityChecks reports a lock, they throw SecurityException before any decryption.
        if (purpose in setOf("locations", "applied-locations", "free-locations", "panel-locations", "direct-source") ||
            purpose.startsWith("mmkv:PROFILE_FULL_CONFIG:") ||
            purpose.startsWith("mmkv:SERVER_RAW:") ||
            purpose.startsWith("mmkv:SUB:")
        ) {
            // Falls back to the cached or context-free check when the context check fails.
            val locked =
                try {
                    IntegrityChecks.isLocked(CoreManager.getAppContext()!!)
                } catch (e: Throwable) {
                    // The cached result is used first. Otherwise the fallback result, or false if
                    // the fallback also throws, is stored in cachedLocked for later calls.
                    IntegrityChecks.cachedLocked
                        ?: (
                            try {
                                IntegrityChecks.isLockedFallback()
                            } catch (e2: Throwable) {
                                false
                            }
                        ).also { IntegrityChecks.cachedLocked = it }
                }
            if (locked) throw SecurityException("Flip keys are locked on this device")
        }
        val wrapper = JSONObject(payload)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            getOrCreateKey(),
            GCMParameterSpec(128, Base64.decode(wrapper.getString("iv"), Base64.NO_WRAP))
        )
        cipher.updateAAD(purpose.toByteArray())
        val decrypted = cipher.doFinal(Base64.decode(wrapper.getString("data"), Base64.NO_WRAP))
        // String(ByteArray) decodes UTF-8, matching toByteArray in encrypt.
        return String(decrypted)
    }

    // onEmitStatus, setup and prepare do no work and report 0.
    override fun onEmitStatus(
        p0: Long,
        p1: String?,
    ): Long = 0

    override fun setup(s: String?): Long = 0

    override fun prepare(): Long = 0

    // Returns -1 when no service is registered or stopService throws, and 0 once it has stopped.
    override fun shutdown(): Long {
        val service = CoreManager.serviceRef?.get() ?: return -1
        return try {
            service.stopService()
            0
        } catch (e: Exception) {
            Log.e("net.sampleapp.client", "Failed to stop service in callback", e)
            -1
        }
    }

    override fun protect(l: Long): Boolean {
        val service = CoreManager.serviceRef?.get() ?: return false
        // The Long is narrowed to Int before it is handed to protectSocket; when no service is
        // registered, false is returned.
        return service.protectSocket(l.toInt())
    }
}
