// Stand-in for the Google Mobile Ads SDK's internal HDMI audio state (callers name it OM).
package com.google.android.gms.internal.ads;

public final class OM {
    // 0 unknown, 1 HDMI audio unplugged, 2 plugged.
    public static volatile int X;

    private OM() {
    }
}
