// Stand-in for the UMP consent SDK's UserMessagingPlatform entry point (no registry serves that SDK).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.consent_sdk.F_2;
import com.google.android.gms.internal.consent_sdk.a1_2;
import com.google.android.gms.internal.consent_sdk.c_2;
import com.google.android.gms.internal.consent_sdk.k_2;
import com.google.android.gms.internal.consent_sdk.o_2;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return (a1_2) c_2.d(context).h.c();
    }

    /**
     * Test only: this device's consent is required, as where a consent message applies. The form of that
     * message is loaded, and the next consent update keeps the status, so the app's form path runs.
     */
    public static void requireConsent(Context context) {
        a1_2 consentInfo = (a1_2) c_2.d(context).h.c();
        o_2 formManager = (o_2) c_2.d(context).e.c();
        consentInfo.setStatus(ConsentInformation.ConsentStatus.REQUIRED);
        formManager.c.set(new k_2(consentInfo));
        formManager.d.set(formManager.c.get());
    }

    /** Shows the consent form only when consent is required and a form is loaded; else reports no error at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        F_2.a();
        a1_2 consentInfo = (a1_2) c_2.d(activity).h.c();
        o_2 formManager = (o_2) c_2.d(activity).e.c();
        k_2 form = consentInfo.b() == ConsentInformation.ConsentStatus.REQUIRED ? formManager.d.get() : null;
        if (form == null) {
            F_2.a.post(() -> listener.onConsentFormDismissed(null));
            return;
        }
        form.a(activity, listener);
    }
}
