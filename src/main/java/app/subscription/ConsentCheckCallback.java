/*
 * Lets a consent form's dismissal finish the consent check. Whatever the error, it passes the
 * stored continuation and consent info to AdsManager.completeConsentCheck. That method resumes
 * only an active continuation and decides success from the consent info rather than from the
 * error.
 */
package app.subscription;

import com.google.android.ump.FormError;

import com.google.android.gms.internal.consent_sdk.a1_2;
import com.google.android.ump.ConsentForm;

import kotlinx.coroutines.CancellableContinuation;

public final class ConsentCheckCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final CancellableContinuation continuation;
    public final a1_2 consentInfo;

    public ConsentCheckCallback(CancellableContinuation continuation, a1_2 consentInfo) {
        this.continuation = continuation;
        this.consentInfo = consentInfo;
    }

    @Override // V3.a_2
    public final void onConsentFormDismissed(FormError error) {
        AdsManager.completeConsentCheck(this.continuation, this.consentInfo);
    }
}
