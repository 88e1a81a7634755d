package app.subscription;

import com.google.android.gms.internal.consent_sdk.a1_2;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlinx.coroutines.CancellableContinuation;

public final class ConsentCheckCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final CancellableContinuation continuation;
    public final a1_2 consentInfo;

    public ConsentCheckCallback(CancellableContinuation continuation, a1_2 consentInfo) {
        this.continuation = continuation;
        this.consentInfo = consentInfo;
    }

    @Override // ConsentForm.OnConsentFormDismissedListener
    public final void onConsentFormDismissed(FormError error) {
        // The error is ignored here; completeConsentCheck decides the outcome from consentInfo
        // alone.
        AdsManager.completeConsentCheck(this.continuation, this.consentInfo);
    }
}
