package app.subscription;

import B2.P0;

import com.google.android.gms.internal.consent_sdk.a1_2;

public final class ConsentCheckCallback implements V3.a_2 {
    public final z5.j continuation;
    public final a1_2 consentInfo;

    public ConsentCheckCallback(z5.j continuation, a1_2 consentInfo) {
        this.continuation = continuation;
        this.consentInfo = consentInfo;
    }

    @Override // V3.a_2
    public final void a(P0 error) {
        // The error is ignored here; completeConsentCheck decides the outcome from consentInfo
        // alone.
        AdsManager.completeConsentCheck(this.continuation, this.consentInfo);
    }
}
