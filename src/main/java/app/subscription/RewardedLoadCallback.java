package app.subscription;

import com.google.android.gms.internal.ads.Re;

public final class RewardedLoadCallback extends G2.b_2 {
    public final z5.j continuation;

    public RewardedLoadCallback(z5.j continuation) {
        this.continuation = continuation;
    }

    @Override // G2.b_2
    public final void b(u2.k_2 error) {
        // Resumes only while y() holds, with the error tagged "reward load".
        z5.j continuation = this.continuation;
        if (continuation.y()) {
            continuation.g(D.d_2.o(AdsManager.buildAdError("reward load", error)));
        }
    }

    @Override // G2.b_2
    public final void d(Object obj) {
        Re reward = (Re) obj;
        z5.j continuation = this.continuation;
        // The loaded Re reward becomes the continuation's result.
        if (continuation.y()) {
            continuation.g(reward);
        }
    }
}
