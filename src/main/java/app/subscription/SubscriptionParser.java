package app.subscription;

import android.util.Base64;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class SubscriptionParser {
    public static final a5.e_2 lazyParsers = new a5.e_2(new IndexedProvider(5));

    /**
     * Accepts a JSON wrapper, a plain list or Base64 of a list. Returns the entries joined by
     * newlines, or throws.
     */
    public static String parseSubscription(String payload) {
        try {
            byte[] bytes = payload.getBytes(y5.a_2.a);
            // The 2097152-byte limit is checked on the UTF-8 bytes before any decoding.
            if (bytes.length > 2097152) {
                throw new IllegalArgumentException("Location list is too large");
            }
            // Trims first, then drops a leading byte-order mark.
            String text = y5.j.x0(y5.j.H0(payload).toString(), "\ufeff");
            if (y5.r_2.h0(text, "{", false)) {
                // JSON wrapper: take the first non-blank string field holding the list.
                b4.r_2 json = Q5.d_2.D(text).b();
                String field = null;
                Iterator iterator = b5.k_2.X(new String[]{"add_config", "ad_config", "ads_config"}).iterator();
                while (iterator.hasNext()) {
                    String candidate = (String) iterator.next();
                    if (json.V.containsKey(candidate)
                            && json.g(candidate) instanceof b4.s_2
                            && json.g(candidate).c().V instanceof String
                            && !y5.j.r0(json.g(candidate).d())) {
                        field = candidate;
                        break;
                    }
                }
                if (field == null) {
                    throw new IllegalArgumentException("Subscription field is missing");
                }
                text = y5.j.H0(json.g(field).d()).toString();
            } else if (!y5.j.i0(text, "://", false)) {
                try {
                    byte[] decoded = Base64.decode(text, 0);
                    text = y5.j.H0(new String(decoded, y5.a_2.a)).toString();
                } catch (Exception e) {
                    text = "";
                }
            }
            // The escaped "\r\n" must be replaced before "\n". Otherwise it would leave a literal
            // backslash-r before each newline.
            String normalized = y5.r_2.f0(y5.r_2.f0(y5.r_2.f0(text, "\\r\\n", "\n"), "\\n", "\n"), "\r", "\n");
            b5.q_2 lineSequence = new b5.q_2(4, normalized);
            x5.c_2 mappedLines = new x5.c_2(lineSequence, new MultiFunction(14), 2);
            x5.g filteredLines = new x5.g(mappedLines, true, new MultiFunction(15));
            x5.c_2 cleanedLines = new x5.c_2(filteredLines, new MultiFunction(16), 2);
            List list = x5.k_2.N(new x5.c_2(cleanedLines, new MultiFunction(24), 0));
            // Between 1 and 1000 entries are accepted.
            if (list.isEmpty() || list.size() > 1000) {
                throw new IllegalArgumentException("No valid locations in subscription");
            }
            for (String entry : (List<String>) list) {
                // The scheme is the text before the first "://", compared in lowercase. An entry
                // with no scheme fails.
                int schemeEnd = y5.j.p0(entry, "://", 0, false, 6);
                String scheme;
                if (schemeEnd == -1) {
                    scheme = "";
                } else {
                    scheme = entry.substring(0, schemeEnd);
                }
                String protocol = scheme.toLowerCase(Locale.ROOT);
                if (!e3.e_2.y(new String[]{"vless", "vmess", "ss", "trojan", "hysteria", "hysteria2", "hy2", "socks"})
                        .contains(protocol)) {
                    throw new IllegalArgumentException("Invalid subscription entry");
                }
                // A VLESS entry needs a host, a port in 1–65535, a user info that parses as a
                // UUID, and a non-empty query.
                if (protocol.equals("vless")) {
                    URI uri = new URI(entry);
                    String host = uri.getHost();
                    if (host != null && !y5.j.r0(host)) {
                        int port = uri.getPort();
                        if (1 <= port && port < 65536) {
                            String userInfo = uri.getUserInfo();
                            if (userInfo != null && !y5.j.r0(userInfo)) {
                                String rawQuery = uri.getRawQuery();
                                if (rawQuery != null && !y5.j.r0(rawQuery)) {
                                    UUID.fromString(uri.getUserInfo());
                                    continue;
                                }
                            }
                        }
                    }
                    throw new IllegalArgumentException("Invalid VLESS location");
                }
            }
            return b5.j.k0(list, "\n", null, null, null, 62);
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
