// Stand-in for the Google Mobile Ads SDK's internal mediation interstitial listener (callers name it gu).
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.mediation.MediationInterstitialListener;

public final class gu implements MediationInterstitialListener {
    // The remote listener the adapter's events are forwarded to.
    public final Tc W;

    public gu(Tc remote) {
        this.W = remote;
    }
}
