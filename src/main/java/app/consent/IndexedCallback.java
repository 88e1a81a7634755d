package app.consent;

import android.util.Log;

import app.subscription.AdsManager;

import com.google.android.gms.internal.consent_sdk.a1_2;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Consent callbacks grouped by kind. Kind 8 is the failure side of AdsManager.gatherConsent's
 * consent info update.
 */
public final class IndexedCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int kind;
    public final CancellableContinuation continuation;
    public final a1_2 consentInfo;

    public IndexedCallback(int kind, CancellableContinuation continuation, a1_2 consentInfo) {
        this.kind = kind;
        this.continuation = continuation;
        this.consentInfo = consentInfo;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        // A failed update is not fatal by itself: consent stored from an earlier update may still
        // allow ads, so the same check as on success decides.
        Log.w("UserMessagingPlatform", "Consent info update failed: " + (error != null ? error.getMessage() : "unknown"));
        AdsManager.completeConsentCheck(continuation, consentInfo);
    }
}
