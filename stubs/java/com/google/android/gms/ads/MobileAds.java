// Stand-in for the Google Mobile Ads SDK's MobileAds entry point (no registry serves that SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private static boolean initialized;

    /** The stand-in has no adapters to start, so initialisation completes on the next main-loop turn. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            initialized = true;
        }
        if (listener != null) {
            InitializationStatus status = new InitializationStatus() {
            };
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Checks an ad unit id the way a load request needs it ("ca-app-pub-<publisher>/<unit>"); returns the
     * load error for a malformed id such as a placeholder, or null when the id can be requested.
     */
    public static LoadAdError checkAdUnit(String adUnitId) {
        if (adUnitId == null || !adUnitId.startsWith("ca-app-pub-") || adUnitId.indexOf('/') < 0) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId, ERROR_DOMAIN);
        }
        return null;
    }
}
