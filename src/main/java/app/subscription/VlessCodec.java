package app.subscription;

import com.v2ray.ang.dto.EConfigType;
import com.v2ray.ang.dto.ProfileItem;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Reads vless://id@host:port?params#name links into profiles. parse gives null for a link the
 * core could not use, so callers can reject a whole list for one bad entry.
 */
public final class VlessCodec {
    public static final VlessCodec parser = new VlessCodec();

    public ProfileItem parse(String link) {
        if (link == null || !link.trim().toLowerCase(Locale.ROOT).startsWith("vless://")) {
            return null;
        }
        try {
            URI uri = new URI(link.trim());
            String host = uri.getHost();
            int port = uri.getPort();
            String userInfo = uri.getRawUserInfo();
            String query = uri.getRawQuery();
            // The same minimum as SubscriptionParser: host, port, user id and a query (security,
            // type and the like) must all be present.
            if (host == null || host.isEmpty() || port < 1 || port > 65535
                    || userInfo == null || userInfo.isEmpty() || query == null || query.isEmpty()) {
                return null;
            }
            // The user id must be a UUID; it is the password of the profile.
            String id = UUID.fromString(decode(userInfo)).toString();
            Map<String, String> params = new HashMap<>();
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int separator = pair.indexOf('=');
                String key = decode(separator < 0 ? pair : pair.substring(0, separator));
                params.put(key, separator < 0 ? "" : decode(pair.substring(separator + 1)));
            }
            String fragment = uri.getRawFragment();
            return new ProfileItem(EConfigType.VLESS, fragment == null ? "" : decode(fragment), host,
                    String.valueOf(port), id, params.get("flow"), params.get("security"), params.get("sni"),
                    params.containsKey("type") ? params.get("type") : "tcp");
        } catch (Exception e) {
            // Bad syntax, a bad id or bad percent-escapes all mean the link is unusable.
            return null;
        }
    }

    private static String decode(String text) {
        // URLDecoder would turn '+' into a space, but in a URI it is a literal plus.
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
