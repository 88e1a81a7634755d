// Stand-in for the Google Mobile Ads SDK's internal app-state holder (callers name it Cf).
package com.google.android.gms.internal.ads;

import app.ads.ui.CutoutInfo;

public final class Cf {
    private final CutoutInfo cutoutInfo = new CutoutInfo();

    public CutoutInfo i() {
        return cutoutInfo;
    }
}
