package app.subscription;

public final class InterstitialLoadCallback extends G2.b_2 {
    public final z5.j continuation;

    public InterstitialLoadCallback(z5.j continuation) {
        this.continuation = continuation;
    }

    @Override // G2.b_2
    public final void b(u2.k_2 error) {
        // Resumes only while y() holds, with the error tagged "connect ad load".
        z5.j continuation = this.continuation;
        if (continuation.y()) {
            continuation.g(D.d_2.o(AdsManager.buildAdError("connect ad load", error)));
        }
    }

    @Override // G2.b_2
    public final void d(Object obj) {
        G2.a_2 ad = (G2.a_2) obj;
        z5.j continuation = this.continuation;
        // The loaded ad itself becomes the continuation's result.
        if (continuation.y()) {
            continuation.g(ad);
        }
    }
}
