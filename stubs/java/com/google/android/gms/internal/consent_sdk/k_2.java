// Stand-in for the UMP consent SDK's internal consent form (callers name it consent_sdk.k_2).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.ConsentForm;

public final class k_2 implements ConsentForm {
    /** Shows the form. The stand-in draws nothing and reports the form closed without error. */
    public void a(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        F_2.a();
        F_2.a.post(() -> listener.onConsentFormDismissed(null));
    }

    @Override
    public void show(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        a(activity, listener);
    }
}
