/*
 * Bridges the interstitial load callback to a suspended coroutine. A loaded ad resumes the
 * continuation with the InterstitialAd. A failure resumes it with the exception from
 * AdsManager.buildAdError, labelled "connect ad load". Both paths check isActive first, so a
 * callback after cancellation, or a second callback, is dropped instead of throwing.
 */
package app.subscription;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuation;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final CancellableContinuation continuation;

    public InterstitialLoadCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override // G2.b_2
    public final void onAdFailedToLoad(LoadAdError error) {
        CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(ResultKt.createFailure(AdsManager.buildAdError("connect ad load", error)));
        }
    }

    @Override // G2.b_2
    public final void onAdLoaded(InterstitialAd obj) {
        InterstitialAd ad = obj;
        CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(ad);
        }
    }
}
