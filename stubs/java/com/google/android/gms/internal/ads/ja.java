// Stand-in for the Google Mobile Ads SDK's internal client-side flags (callers name it ja).
package com.google.android.gms.internal.ads;

public final class ja {
    // Initialize on the background executor.
    public static final ja a = new ja(Boolean.FALSE);
    // Initialize on the second executor.
    public static final ja b = new ja(Boolean.FALSE);

    private final Object value;

    private ja(Object value) {
        this.value = value;
    }

    public Object v() {
        return value;
    }
}
