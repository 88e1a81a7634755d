// Stand-in for androidx.camera.core.impl.OptionsBundle (CameraX is not served): a frozen copy of use case options.
package androidx.camera.core.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OptionsBundle {
    public final Map<String, Object> values;

    private OptionsBundle(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static OptionsBundle fromOptions(MutableOptionsBundle options) {
        return new OptionsBundle(options.values);
    }

    public Object retrieve(String option, Object fallback) {
        Object value = this.values.get(option);
        return value != null ? value : fallback;
    }
}
