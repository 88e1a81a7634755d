package app.subscription;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a message from the page: JSON {"key": ..., "value": ...}, where key must be the screen's
 * MainActivity.codecKey (BillingJob modes 1 and 2). The key is new for each screen, so a message
 * kept from an older page, or made up by other content, is refused.
 */
public final class TradeCodec {
    public final JSONObject message;
    // The message's value; null when it has none.
    public final Object value;

    public TradeCodec(JSONObject message, Object value) {
        this.message = message;
        this.value = value;
    }

    /** Throws JSONException for text that is not a JSON object and SecurityException for a wrong key. */
    public static TradeCodec parse(String payload, String key) throws JSONException {
        JSONObject message = new JSONObject(payload);
        String given = message.optString("key", "");
        // MessageDigest.isEqual takes the same time wherever the keys differ.
        if (key == null || key.isEmpty()
                || !MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8))) {
            throw new SecurityException("Message key does not match this screen");
        }
        return new TradeCodec(message, message.opt("value"));
    }
}
