package app.consent;

import android.app.Activity;

import app.subscription.AdsManager;
import app.subscription.ConsentCheckCallback;

import com.google.android.gms.internal.consent_sdk.a1_2;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Success side of the consent info update started by AdsManager.gatherConsent: once the consent
 * state is known, the consent form is shown if one is still required, and the waiting
 * continuation resumes when it is dismissed.
 */
public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final CancellableContinuation continuation;
    public final Activity activity;
    public final a1_2 consentInfo;
    // When set, no form is shown and the check is decided from the updated consent info alone.
    public final boolean skipForm;

    public ConsentUpdateListener(CancellableContinuation continuation, Activity activity, a1_2 consentInfo, boolean skipForm) {
        this.continuation = continuation;
        this.activity = activity;
        this.consentInfo = consentInfo;
        this.skipForm = skipForm;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // A closing activity cannot show a form; the check then ends on what is already known.
        if (skipForm || activity.isFinishing() || activity.isDestroyed()) {
            AdsManager.completeConsentCheck(continuation, consentInfo);
            return;
        }
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentCheckCallback(continuation, consentInfo));
    }
}
