package util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** Gson parsing that answers null instead of throwing on text that is not the expected JSON. */
public final class JsonUtils {
    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static Object fromJson(Class type, String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
