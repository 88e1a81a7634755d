// Stand-in for the Google Mobile Ads SDK's AdFormat (no registry serves that SDK).
package com.google.android.gms.ads;

public enum AdFormat {
    INTERSTITIAL,
    REWARDED,
    APP_OPEN_AD
}
