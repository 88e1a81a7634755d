// Stand-in for the UMP consent SDK's internal per-app component (callers name it consent_sdk.c_2).
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class c_2 {
    private static c_2 component;

    public final Context a;
    // The stand-in's update makes no network call, so its work runs directly on the caller's thread.
    public final Executor c = Runnable::run;
    // Provides the form manager (o_2).
    public final e3_2 e;
    // Times (ms) of the consent info update requests made in this process.
    public final AtomicReference<Queue<Long>> f = new AtomicReference<>(new ConcurrentLinkedQueue<>());
    // Provides the consent information (a1_2).
    public final e3_2 h;

    private c_2(Context context) {
        this.a = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.e = new e3_2(() -> new o_2(c));
        this.h = new e3_2(() -> new a1_2(this, (o_2) e.c()));
    }

    public static synchronized c_2 d(Context context) {
        if (component == null) {
            component = new c_2(context);
        }
        return component;
    }
}
