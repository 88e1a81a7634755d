// Stand-in for the UMP consent SDK's ConsentForm (no registry serves that SDK).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        // A null error means the form closed normally (or was not needed).
        void onConsentFormDismissed(FormError formError);
    }
}
