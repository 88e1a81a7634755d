// Stand-in for the Google Mobile Ads SDK's shared executors.
package com.google.android.gms.ads.internal.client;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AdsExecutors {
    public static final Executor a = Executors.newSingleThreadExecutor(r -> daemon(r, "ads-bg"));
    public static final Executor b = Executors.newSingleThreadExecutor(r -> daemon(r, "ads-init"));

    private AdsExecutors() {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
