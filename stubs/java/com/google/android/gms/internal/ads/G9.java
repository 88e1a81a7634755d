// Stand-in for the Google Mobile Ads SDK's internal flag type (callers name it G9).
package com.google.android.gms.internal.ads;

public final class G9 {
    public final String key;
    // The stand-in has no server configuration, so each flag keeps its default.
    public final Object defaultValue;

    public G9(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
