// Stand-in for the Google Mobile Ads SDK's internal audio attributes (callers name it Rj).
package com.google.android.gms.internal.ads;

public final class Rj {
    // android.media.AudioAttributes usage.
    public final int usage;

    public Rj(int usage) {
        this.usage = usage;
    }
}
