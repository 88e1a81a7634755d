// Stand-in for the Google Mobile Ads SDK's initialization-listener binder.
package com.google.android.gms.ads.internal.client;

public final class InitializationListenerBinder {
    private final int kind;
    private final MobileAdsSettingManager manager;

    public InitializationListenerBinder(int kind, MobileAdsSettingManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    /** Called when the SDK's service finished initialization. */
    public void onInitializationSucceeded() {
        manager.complete();
    }
}
