// Stand-in for the Google Mobile Ads SDK's settings manager behind MobileAds.initialize (member names as callers use them).
package com.google.android.gms.ads.internal.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.internal.ads.Mc;

import java.util.ArrayList;

public final class MobileAdsSettingManager {
    private static MobileAdsSettingManager instance;

    // Guards e, f and g.
    public final Object d = new Object();
    // Listeners waiting for initialization.
    public final ArrayList<OnInitializationCompleteListener> e = new ArrayList<>();
    // Initialization is running.
    public boolean f;
    // Initialization has finished.
    public boolean g;
    // Serializes the setup steps.
    public final Object h = new Object();
    // The SDK service binder; set by b(Context).
    public RemoteSettingManager i;
    // Per-format objects: interstitial, rewarded, app open.
    public AdFormatPreloader a;
    public AdFormatPreloader b;
    public AdFormatPreloader c;
    private InitializationListenerBinder listenerBinder;

    public static synchronized MobileAdsSettingManager d() {
        if (instance == null) {
            instance = new MobileAdsSettingManager();
        }
        return instance;
    }

    /** Makes sure the service binder exists; the stand-in's runs in process. */
    public void b(Context context) {
        if (i == null) {
            i = new RemoteSettingManager() {
                @Override
                public void p1(InitializationListenerBinder listener) {
                    listenerBinder = listener;
                }

                @Override
                public void V2(Mc adapterCreator) {
                    // No mediation adapters in the stand-in.
                }
            };
        }
    }

    /** Initializes on the calling thread: with no adapters to start, the service reports success at once. */
    public void c() {
        InitializationListenerBinder listener = listenerBinder;
        if (listener != null) {
            listener.onInitializationSucceeded();
        } else {
            complete();
        }
    }

    /** The initialization status handed to listeners. */
    public InitializationStatus e() {
        return new InitializationStatus() {
        };
    }

    void complete() {
        ArrayList<OnInitializationCompleteListener> waiting;
        synchronized (d) {
            f = false;
            g = true;
            waiting = new ArrayList<>(e);
            e.clear();
        }
        InitializationStatus status = e();
        Handler main = new Handler(Looper.getMainLooper());
        for (OnInitializationCompleteListener listener : waiting) {
            main.post(() -> listener.onInitializationComplete(status));
        }
    }
}
