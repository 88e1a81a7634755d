// Stand-in for the Google Mobile Ads SDK's RewardedAd (no registry serves that SDK).
// Loads succeed for a well-formed ad unit; show() displays nothing. A reward is earned only when a
// test or the start's "ad watched" line has granted one with grantReward() before the show; otherwise
// the ad closes without reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.internal.ads.Re;

public class RewardedAd {
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    // Set only by a test's own call or the start's "ad watched"; consumed by the next show.
    private static RewardItem pendingReward;

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private ServerSideVerificationOptions verificationOptions;
    private boolean shown;

    protected RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The user's hand: the next rewarded ad shown is watched to its end and pays this reward before it closes. */
    public static synchronized void grantReward(int amount, String type) {
        pendingReward = new RewardItem() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getType() {
                return type;
            }
        };
    }

    private static synchronized RewardItem takeReward() {
        RewardItem reward = pendingReward;
        pendingReward = null;
        return reward;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        LoadAdError error = MobileAds.checkAdUnit(adUnitId);
        // Callbacks arrive on the main thread after load() returns, as with a real request.
        MAIN.post(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new Re(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return verificationOptions;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.verificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean again;
        synchronized (this) {
            again = shown;
            shown = true;
        }
        MAIN.post(() -> {
            FullScreenContentCallback cb = callback;
            // An ad object can be shown once only.
            if (again) {
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
                }
                return;
            }
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
            }
            RewardItem reward = takeReward();
            Log.i("Ads", "Rewarded ad shown (stand-in): " + adUnitId + (reward != null ? ", reward earned" : ", closed without reward"));
            if (reward != null && rewardListener != null) {
                rewardListener.onUserEarnedReward(reward);
            }
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
