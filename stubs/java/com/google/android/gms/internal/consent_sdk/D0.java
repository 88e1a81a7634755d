// Stand-in for the UMP consent SDK's internal retry listener (callers name it consent_sdk.D0).
package com.google.android.gms.internal.consent_sdk;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class D0 implements ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentInformation.OnConsentInfoUpdateFailureListener {
    private final a1_2 consentInfo;

    public D0(a1_2 consentInfo) {
        this.consentInfo = consentInfo;
    }

    // Either outcome ends the retried update.
    @Override
    public void onConsentInfoUpdateSuccess() {
        consentInfo.c(false);
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        consentInfo.c(false);
    }
}
