package app.subscription;

import B2.P0;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONObject;

public final class PrivacyOptionsCallback implements V3.a_2 {
    public final Activity activity;

    public PrivacyOptionsCallback(Activity activity) {
        this.activity = activity;
    }

    @Override // V3.a_2
    public final void a(P0 error) {
        // Only a non-null error raises the toast; a null error shows nothing.
        if (error != null) {
            JSONObject payload = AdsManager.eventPayload;
            // The toast is skipped once the activity is finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Toast.makeText(activity, Localizer.localize("Privacy options are unavailable. Please try again."), 1).show();
            }
        }
    }
}
