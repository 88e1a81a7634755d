// Stand-in for the UMP consent SDK's internal lazy provider (callers name it consent_sdk.e3_2).
package com.google.android.gms.internal.consent_sdk;

import java.util.function.Supplier;

public final class e3_2 {
    private final Supplier<Object> factory;
    private Object value;

    public e3_2(Supplier<Object> factory) {
        this.factory = factory;
    }

    /** Creates the value on first use and returns the same one afterwards. */
    public synchronized Object c() {
        if (value == null) {
            value = factory.get();
        }
        return value;
    }
}
