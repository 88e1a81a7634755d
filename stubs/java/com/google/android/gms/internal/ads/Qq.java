// Stand-in for the Google Mobile Ads SDK's internal network-type observer (callers name it Qq).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Executor;

public final class Qq {
    // Background executor for connectivity broadcasts.
    public final Executor a;
    // Last seen ConnectivityManager network type, -1 when offline or unknown.
    public volatile int b = -1;

    public Qq(Executor executor) {
        this.a = executor;
    }

    public void c(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        b = info != null && info.isConnected() ? info.getType() : -1;
    }
}
