// Stand-in for androidx.camera.core.impl.OptionsBundle (CameraX is not served): a frozen copy of use case options.
package cameraimpl;

import androidx.camera.core.impl.MutableOptionsBundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigFactory {
    public final Map<String, Object> values;

    private ConfigFactory(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static ConfigFactory fromOptions(MutableOptionsBundle options) {
        return new ConfigFactory(options.values);
    }

    public Object retrieve(String option, Object fallback) {
        Object value = this.values.get(option);
        // A key stored as null also gives the fallback, unlike CameraX's OptionsBundle, which
        // returns the stored null.
        return value != null ? value : fallback;
    }
}
