// Stand-in for the Google Mobile Ads SDK's internal merged Runnable (callers name it w6).
package com.google.android.gms.internal.ads;

public final class w6 implements Runnable {
    public final int kind;

    public w6(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 1 is the "audio becoming noisy" callback; the SDK's player has nothing to pause
        // in the stand-in, where no ad media plays.
    }
}
