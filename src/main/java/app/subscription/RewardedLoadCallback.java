/*
 * Bridges the rewarded ad load callback to a suspended coroutine. A loaded ad is cast to Re and
 * resumes the continuation as the result. A failure resumes it with the exception from
 * AdsManager.buildAdError, labelled "reward load". Both paths check isActive first, so a late or
 * repeated callback does nothing.
 */
package app.subscription;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.internal.ads.Re;

import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuation;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final CancellableContinuation continuation;

    public RewardedLoadCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override // G2.b_2
    public final void onAdFailedToLoad(LoadAdError error) {
        CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(ResultKt.createFailure(AdsManager.buildAdError("reward load", error)));
        }
    }

    @Override // G2.b_2
    public final void onAdLoaded(RewardedAd obj) {
        Re reward = (Re) obj;
        CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(reward);
        }
    }
}
