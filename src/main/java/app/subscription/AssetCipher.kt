package app.subscription

import java.net.URI

/**
 * Holder of the bundled hidden strings: the locations source (blobTwo), the prefix of the account
 * pref keys (blobFour) and the secondary remark list. The encrypted blobs are not part of this
 * build, so every value reads as empty and the callers' handling of a blank value applies.
 */
object AssetCipher {
    @JvmField
    val blobTwo = ByteArray(0)

    @JvmField
    val blobFour = ByteArray(0)

    // Remarks of the bundled secondary profiles; none without the blob.
    @JvmField
    val secondaryKeyHolder = KeyListHolder(emptyList())

    // An already-computed Lazy; a() is the accessor the first build's Java callers use.
    class KeyListHolder(override val value: List<String>) : Lazy<List<String>> {
        override fun isInitialized() = true
        fun a(): List<String> = value
    }

    // There is no blob to decode, so the key id does not matter and the value is empty.
    @JvmStatic
    fun decryptToString(keyId: String, blob: ByteArray): String = ""

    /**
     * Accepts only an absolute https URL with a host, no user info and no fragment, so a source
     * cannot point at a plain-text or credential-carrying address.
     */
    @JvmStatic
    fun isSafeHttpsUrl(url: String?): Boolean {
        val text = url?.trim().orEmpty()
        if (text.isEmpty() || text.length > 2048 || text.any { it.isWhitespace() || it.isISOControl() }) return false
        val uri = runCatching { URI(text) }.getOrNull() ?: return false
        return uri.scheme.equals("https", ignoreCase = true) &&
            !uri.host.isNullOrBlank() &&
            uri.rawUserInfo == null &&
            uri.rawFragment == null &&
            (uri.port == -1 || uri.port in 1..65535)
    }
}
