// Stand-in for the UMP consent SDK's internal consent form (callers name it consent_sdk.k_2).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;

public final class k_2 implements ConsentForm {
    private final a1_2 consentInfo;

    public k_2(a1_2 consentInfo) {
        this.consentInfo = consentInfo;
    }

    /**
     * Shows the form. The stand-in draws nothing: the user gives consent, which the consent information keeps,
     * and the form reports itself closed without error.
     */
    public void a(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        F_2.a();
        Log.i("UserMessagingPlatform", "Consent form shown (stand-in): consent obtained");
        consentInfo.setStatus(ConsentInformation.ConsentStatus.OBTAINED);
        F_2.a.post(() -> listener.onConsentFormDismissed(null));
    }

    @Override
    public void show(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        a(activity, listener);
    }
}
