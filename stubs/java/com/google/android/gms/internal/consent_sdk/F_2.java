// Stand-in for the UMP consent SDK's internal main-thread utility (callers name it consent_sdk.F_2).
package com.google.android.gms.internal.consent_sdk;

import android.os.Handler;
import android.os.Looper;

public final class F_2 {
    // Handler of the main thread, where listeners are called.
    public static final Handler a = new Handler(Looper.getMainLooper());

    private F_2() {
    }

    /** Throws unless called on the main thread. */
    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be called on the main thread.");
        }
    }
}
