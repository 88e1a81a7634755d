// Stand-in for the Google Mobile Ads SDK's internal screen-state observer singleton (callers name it ew).
package com.google.android.gms.internal.ads;

public final class ew {
    public static final ew d = new ew();

    // The screen is off.
    public boolean b;
    // The device is locked.
    public boolean c;
    // Ads on screen cannot be seen: screen off or device locked.
    public boolean e;

    public void a(boolean screenOff, boolean locked) {
        e = screenOff || locked;
    }
}
