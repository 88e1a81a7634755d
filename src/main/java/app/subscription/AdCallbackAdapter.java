package app.subscription;

import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.Tc;
import com.google.android.gms.internal.ads.gu;

/**
 * variant picks the role of target: 0 is a connect-ad continuation, 1 a reward continuation, and
 * any other value a gu mediation listener.
 */
public final class AdCallbackAdapter extends u2.t_2 {

    public final int variant;

    public final Object target;

    /**
     * Mediation constructor: variant is always 2. The abstractAdViewAdapter argument is not kept.
     */
    public AdCallbackAdapter(AbstractAdViewAdapter abstractAdViewAdapter, H2.j listener) {
        this.variant = 2;
        this.target = listener;
    }

    @Override // u2.t_2
    public final void a() {
        switch (this.variant) {
            case 0:
                z5.j connectContinuation = (z5.j) this.target;
                // The continuation resumes only while y() holds; otherwise the event is dropped.
                if (connectContinuation.y()) {
                    connectContinuation.g(a5.h_2.a);
                    return;
                }
                return;
            case 1:
                z5.j rewardContinuation = (z5.j) this.target;
                if (rewardContinuation.y()) {
                    rewardContinuation.g(a5.h_2.a);
                    return;
                }
                return;
            default:
                gu mediationListener = (gu) this.target;
                X2.u_2.c("#008 Must be called on the main UI thread.");
                F2.l_2.c("Adapter called onAdClosed.");
                // A remote failure is logged, not thrown, so the callback always returns normally.
                try {
                    ((Tc) mediationListener.W).d();
                } catch (RemoteException e) {
                    F2.l_2.k("#007 Could not call remote method.", e);
                }
                return;
        }
    }

    @Override // u2.t_2
    public void c(D2.j error) {
        switch (this.variant) {
            case 0:
                z5.j connectContinuation = (z5.j) this.target;
                if (connectContinuation.y()) {
                    // Failures resume the continuation with the IllegalStateException from
                    // buildAdError. Variant 2 ignores failures.
                    connectContinuation.g(D.d_2.o(AdsManager.buildAdError("connect ad show", error)));
                    return;
                }
                return;
            case 1:
                z5.j rewardContinuation = (z5.j) this.target;
                if (rewardContinuation.y()) {
                    rewardContinuation.g(D.d_2.o(AdsManager.buildAdError("reward show", error)));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // u2.t_2
    public void e() {
        // Only the mediation variant reacts to opening.
        switch (this.variant) {
            case 2:
                gu mediationListener = (gu) this.target;
                X2.u_2.c("#008 Must be called on the main UI thread.");
                F2.l_2.c("Adapter called onAdOpened.");
                try {
                    ((Tc) mediationListener.W).j();
                } catch (RemoteException e) {
                    F2.l_2.k("#007 Could not call remote method.", e);
                }
                return;
            default:
                return;
        }
    }

    /**
     * variant must be 0 or 1 here, because a() casts target to gu for any other value.
     */
    public AdCallbackAdapter(z5.j continuation, int variant) {
        this.variant = variant;
        this.target = continuation;
    }
}
