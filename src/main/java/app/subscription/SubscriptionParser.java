/*
 * Validates and normalizes a subscription payload into newline-joined location links. The payload
 * may be a JSON object whose first non-blank string field among add_config, ad_config and
 * ads_config holds the list; Base64 text; or plain links. After unwrapping, escaped and real line
 * breaks are normalized, and the lines are cleaned and de-duplicated by the MultiFunction helpers.
 * Each line must then use a known scheme, and vless links get stricter checks. Every failure
 * throws, so a caller never receives a partial list.
 */
package app.subscription;

import android.util.Base64;

import app.providers.IndexedProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class SubscriptionParser {
    public static final Lazy lazyParsers = LazyKt.lazy(new IndexedProvider(5));

    public static String parseSubscription(String payload) {
        try {
            byte[] bytes = payload.getBytes(Charsets.UTF_8);
            // The limit counts UTF-8 bytes, not characters, so 1,000,000 two-byte characters
            // (2,000,000 bytes) still pass.
            if (bytes.length > 2097152) {
                throw new IllegalArgumentException("Location list is too large");
            }
            // Trims the text, then drops a leading byte-order mark.
            String text = StringsKt.removePrefix(StringsKt.trim((CharSequence) payload).toString(), "\ufeff");
            // Malformed JSON, or JSON that is not an object, throws from Gson and propagates to
            // the caller.
            if (StringsKt.startsWith(text, "{", false)) {
                // JSON wrapper: take the first non-blank string field holding the list.
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                String field = null;
                Iterator iterator = CollectionsKt.listOf(new String[]{"add_config", "ad_config", "ads_config"}).iterator();
                while (iterator.hasNext()) {
                    String candidate = (String) iterator.next();
                    if (json.has(candidate)
                            && json.get(candidate) instanceof JsonPrimitive
                            && json.get(candidate).getAsJsonPrimitive().isString()
                            && !StringsKt.isBlank(json.get(candidate).getAsString())) {
                        field = candidate;
                        break;
                    }
                }
                if (field == null) {
                    throw new IllegalArgumentException("Subscription field is missing");
                }
                text = StringsKt.trim((CharSequence) json.get(field).getAsString()).toString();
            } else if (!StringsKt.contains(text, "://", false)) {
                // Text without "://" is treated as Base64. If decoding fails, the text becomes
                // empty, which later fails the empty-list check.
                try {
                    byte[] decoded = Base64.decode(text, 0);
                    text = StringsKt.trim((CharSequence) new String(decoded, Charsets.UTF_8)).toString();
                } catch (Exception e) {
                    text = "";
                }
            }
            // Two-character escape sequences are replaced first, so a literal \r\n becomes one
            // newline. For example, "a\\r\\nb" becomes "a\nb". A real CRLF becomes two newlines,
            // which leaves an empty line for the line pipeline.
            String normalized = StringsKt.replace(StringsKt.replace(StringsKt.replace(text, "\\r\\n", "\n", false), "\\n", "\n", false), "\r", "\n", false);
            Sequence lineSequence = StringsKt.lineSequence(normalized);
            Sequence mappedLines = SequencesKt.map(lineSequence, new MultiFunction(14));
            Sequence filteredLines = SequencesKt.filter(mappedLines, new MultiFunction(15));
            Sequence cleanedLines = SequencesKt.map(filteredLines, new MultiFunction(16));
            // distinctBy keeps the first line for each key from MultiFunction(24), in input order.
            List list = SequencesKt.toList(SequencesKt.distinctBy(cleanedLines, new MultiFunction(24)));
            // Rejects both an empty list and one with more than 1000 unique lines.
            if (list.isEmpty() || list.size() > 1000) {
                throw new IllegalArgumentException("No valid locations in subscription");
            }
            for (String entry : (List<String>) list) {
                // A line without "://" gets an empty scheme and is rejected.
                int schemeEnd = entry.indexOf("://");
                String scheme;
                if (schemeEnd == -1) {
                    scheme = "";
                } else {
                    scheme = entry.substring(0, schemeEnd);
                }
                String protocol = scheme.toLowerCase(Locale.ROOT);
                if (!SetsKt.setOf(new String[]{"vless", "vmess", "ss", "trojan", "hysteria", "hysteria2", "hy2", "socks"})
                        .contains(protocol)) {
                    throw new IllegalArgumentException("Invalid subscription entry");
                }
                if (protocol.equals("vless")) {
                    // A URISyntaxException is caught below and rethrown unchecked.
                    URI uri = new URI(entry);
                    String host = uri.getHost();
                    if (host != null && !StringsKt.isBlank(host)) {
                        int port = uri.getPort();
                        if (1 <= port && port < 65536) {
                            String userInfo = uri.getUserInfo();
                            if (userInfo != null && !StringsKt.isBlank(userInfo)) {
                                String rawQuery = uri.getRawQuery();
                                if (rawQuery != null && !StringsKt.isBlank(rawQuery)) {
                                    // A user info that is not a UUID throws
                                    // IllegalArgumentException from UUID itself, with its own
                                    // message.
                                    UUID.fromString(uri.getUserInfo());
                                    continue;
                                }
                            }
                        }
                    }
                    throw new IllegalArgumentException("Invalid VLESS location");
                }
            }
            // The result holds the validated lines in first-seen order, joined with "\n".
            return String.join("\n", (List<String>) list);
        } catch (URISyntaxException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
