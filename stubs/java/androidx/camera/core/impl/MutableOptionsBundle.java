// Stand-in for androidx.camera.core.impl.MutableOptionsBundle (CameraX is not served): use case options being built.
package androidx.camera.core.impl;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MutableOptionsBundle {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public void insert(String option, Object value) {
        this.values.put(option, value);
    }
}
