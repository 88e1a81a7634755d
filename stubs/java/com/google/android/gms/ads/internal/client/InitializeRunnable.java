// Stand-in for the Google Mobile Ads SDK's background initialization task.
package com.google.android.gms.ads.internal.client;

public final class InitializeRunnable implements Runnable {
    private final MobileAdsSettingManager manager;
    private final int kind;

    public InitializeRunnable(MobileAdsSettingManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        manager.c();
    }
}
