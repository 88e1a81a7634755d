// Stand-in for the UMP consent SDK's internal privacy-options failure reporter (callers name it consent_sdk.m_2).
package com.google.android.gms.internal.consent_sdk;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class m_2 implements Runnable {
    private final ConsentForm.OnConsentFormDismissedListener listener;
    // Which check failed: 0 no consent information, 1 no form from the last update,
    // 2 consent still required, 3 form not loaded.
    private final int reason;

    public m_2(ConsentForm.OnConsentFormDismissedListener listener, int reason) {
        this.listener = listener;
        this.reason = reason;
    }

    @Override
    public void run() {
        String message;
        switch (reason) {
            case 0:
                message = "Consent information is not available.";
                break;
            case 1:
                message = "No privacy options form is available yet.";
                break;
            case 2:
                message = "Privacy options are not available while consent is required.";
                break;
            default:
                message = "The privacy options form is not loaded.";
                break;
        }
        listener.onConsentFormDismissed(new FormError(FormError.INVALID_OPERATION, message));
    }
}
