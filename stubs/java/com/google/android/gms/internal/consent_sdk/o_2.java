// Stand-in for the UMP consent SDK's internal form manager (callers name it consent_sdk.o_2).
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class o_2 {
    public final Executor b;
    // The form the last consent update made available (none unless a test required consent).
    public final AtomicReference<k_2> c = new AtomicReference<>();
    // The loaded form ready to show.
    public final AtomicReference<k_2> d = new AtomicReference<>();

    public o_2(Executor executor) {
        this.b = executor;
    }
}
