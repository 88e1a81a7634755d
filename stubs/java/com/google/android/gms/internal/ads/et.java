// Stand-in for the Google Mobile Ads SDK's internal handler wrapper (callers name it et).
package com.google.android.gms.internal.ads;

import android.os.Handler;

public final class et {
    public final Handler a;

    public et(Handler handler) {
        this.a = handler;
    }

    /** Posts the task on the wrapped handler's thread. */
    public boolean e(Runnable runnable) {
        return a.post(runnable);
    }
}
