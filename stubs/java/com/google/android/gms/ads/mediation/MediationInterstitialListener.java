// Stand-in for the Google Mobile Ads SDK's MediationInterstitialListener (no registry serves that SDK).
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialListener {
}
