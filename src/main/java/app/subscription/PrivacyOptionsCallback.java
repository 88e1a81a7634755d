/*
 * Reacts to the privacy options form closing. Only when the SDK reports an error does it show a
 * localized toast, and only if the activity is neither finishing nor destroyed.
 */
package app.subscription;

import com.google.android.ump.FormError;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.ump.ConsentForm;

import org.json.JSONObject;

public final class PrivacyOptionsCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final Activity activity;

    public PrivacyOptionsCallback(Activity activity) {
        this.activity = activity;
    }

    @Override // V3.a_2
    public final void onConsentFormDismissed(FormError error) {
        if (error != null) {
            JSONObject payload = AdsManager.eventPayload;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Toast.makeText(activity, Localizer.localize("Privacy options are unavailable. Please try again."), 1).show();
            }
        }
    }
}
