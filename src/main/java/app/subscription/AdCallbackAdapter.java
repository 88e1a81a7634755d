/*
 * Routes the Mobile Ads SDK's full-screen ad callbacks to one of two kinds of target, chosen by
 * variant. Variants 0 and 1 resume a suspended coroutine continuation; the error labels mark them
 * as the connect-ad flow and the reward-ad flow. Variant 2 forwards the show and dismiss events to
 * a mediation listener's W object. Each constructor sets the variant and the target together, so
 * the cast in each branch matches what was stored. A continuation is resumed only while it is
 * still active, so a callback that arrives after cancellation or after an earlier resume does
 * nothing.
 */
package app.subscription;

import android.os.RemoteException;
import android.util.Log;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.Tc;
import com.google.android.gms.internal.ads.gu;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

public final class AdCallbackAdapter extends FullScreenContentCallback {

    /**
     * Values 0 and 1 mean target holds a CancellableContinuation. The listener constructor sets 2.
     * Any other value goes to the default branches.
     */
    public final int variant;

    public final Object target;

    /**
     * The adapter argument is ignored; this constructor always selects variant 2.
     */
    public AdCallbackAdapter(AbstractAdViewAdapter abstractAdViewAdapter, MediationInterstitialListener listener) {
        this.variant = 2;
        this.target = listener;
    }

    /**
     * A dismissal ends a successful show. Variants 0 and 1 resume with Unit; any other variant
     * notifies the mediation listener.
     */
    @Override // u2.t_2
    public final void onAdDismissedFullScreenContent() {
        switch (this.variant) {
            case 0:
                CancellableContinuation connectContinuation = (CancellableContinuation) this.target;
                if (connectContinuation.isActive()) {
                    connectContinuation.resumeWith(Unit.INSTANCE);
                    return;
                }
                return;
            case 1:
                CancellableContinuation rewardContinuation = (CancellableContinuation) this.target;
                if (rewardContinuation.isActive()) {
                    rewardContinuation.resumeWith(Unit.INSTANCE);
                    return;
                }
                return;
            default:
                gu mediationListener = (gu) this.target;
                // Fails before the remote call unless this runs on the main UI thread.
                Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
                Log.d("Ads", "Adapter called onAdClosed.");
                // A RemoteException is logged and swallowed, so the SDK callback still returns
                // normally.
                try {
                    ((Tc) mediationListener.W).d();
                } catch (RemoteException e) {
                    Log.w("Ads", "#007 Could not call remote method.", e);
                }
                return;
        }
    }

    /**
     * A show failure resumes variants 0 and 1 with the exception from buildAdError, which also
     * logs the error's domain and code. Variant 2 ignores the failure.
     */
    @Override // u2.t_2
    public void onAdFailedToShowFullScreenContent(AdError error) {
        switch (this.variant) {
            case 0:
                CancellableContinuation connectContinuation = (CancellableContinuation) this.target;
                if (connectContinuation.isActive()) {
                    connectContinuation.resumeWith(ResultKt.createFailure(AdsManager.buildAdError("connect ad show", error)));
                    return;
                }
                return;
            case 1:
                CancellableContinuation rewardContinuation = (CancellableContinuation) this.target;
                if (rewardContinuation.isActive()) {
                    rewardContinuation.resumeWith(ResultKt.createFailure(AdsManager.buildAdError("reward show", error)));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only variant 2 reacts to the ad opening. The continuation variants wait for a dismissal or a
     * failure instead.
     */
    @Override // u2.t_2
    public void onAdShowedFullScreenContent() {
        switch (this.variant) {
            case 2:
                gu mediationListener = (gu) this.target;
                Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
                Log.d("Ads", "Adapter called onAdOpened.");
                try {
                    ((Tc) mediationListener.W).j();
                } catch (RemoteException e) {
                    Log.w("Ads", "#007 Could not call remote method.", e);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Callers pass 0 or 1 here. Variant 2 would cast this continuation to the mediation listener
     * type.
     */
    public AdCallbackAdapter(CancellableContinuation continuation, int variant) {
        this.variant = variant;
        this.target = continuation;
    }
}
