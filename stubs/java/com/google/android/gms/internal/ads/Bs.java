// Stand-in for the Google Mobile Ads SDK's internal charging-state tracker (callers name it Bs).
package com.google.android.gms.internal.ads;

import android.os.Handler;

public final class Bs {
    // Thread on which the charging state is updated.
    public final Handler Z;
    public volatile boolean notCharging;

    public Bs(Handler handler) {
        this.Z = handler;
    }
}
