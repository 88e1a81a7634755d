// Stand-in for the Google Mobile Ads SDK's internal rewarded-ad implementation class (callers name it Re).
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class Re extends RewardedAd {
    public Re(String adUnitId) {
        super(adUnitId);
    }

    /** RewardedAd.load under the implementation's name. */
    public static void a(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        RewardedAd.load(context, adUnitId, request, loadCallback);
    }
}
