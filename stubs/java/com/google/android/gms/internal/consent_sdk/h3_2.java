// Stand-in for the UMP consent SDK's internal consent-info update task (callers name it consent_sdk.h3_2).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;

public final class h3_2 implements Runnable {
    private final c_2 component;
    private final Activity activity;
    private final ConsentRequestParameters parameters;
    private final ConsentInformation.OnConsentInfoUpdateSuccessListener onSuccess;
    private final ConsentInformation.OnConsentInfoUpdateFailureListener onFailure;

    public h3_2(c_2 component, Activity activity, ConsentRequestParameters parameters, ConsentInformation.OnConsentInfoUpdateSuccessListener onSuccess, ConsentInformation.OnConsentInfoUpdateFailureListener onFailure) {
        this.component = component;
        this.activity = activity;
        this.parameters = parameters;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (parameters == null) {
            F_2.a.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(FormError.INTERNAL_ERROR, "Consent request parameters are missing.")));
            return;
        }
        // The stand-in asks no server. Unless a test required consent (UserMessagingPlatform.requireConsent),
        // no consent message applies: consent is not required and no form is loaded. A status already
        // known, such as consent a form obtained, is kept. Listeners hear the result on the main thread.
        a1_2 consentInfo = (a1_2) component.h.c();
        if (consentInfo.b() == ConsentInformation.ConsentStatus.UNKNOWN) {
            consentInfo.setStatus(ConsentInformation.ConsentStatus.NOT_REQUIRED);
        }
        F_2.a.post(onSuccess::onConsentInfoUpdateSuccess);
    }
}
