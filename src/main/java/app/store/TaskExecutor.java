package app.store;

import android.widget.Toast;

import app.subscription.Localizer;
import app.subscription.PurchaseRestoreHandler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;

import com.v2ray.ang.ui.MainActivity;

import org.json.JSONObject;

/**
 * The main screen's billing helper. state is the "billing" object pushed to the page with every
 * state update; purchase handlers report to the user through showMessage.
 */
public final class TaskExecutor {
    public final MainActivity activity;
    public final JSONObject state = new JSONObject();
    // Receives purchase updates and acknowledgement results.
    public final PurchaseRestoreHandler handler = new PurchaseRestoreHandler(this);
    private BillingClient client;

    public TaskExecutor(MainActivity activity) {
        this.activity = activity;
    }

    // The Play Billing client, built on first use; callers connect it when it is not ready.
    public final synchronized BillingClient client() {
        if (client == null) {
            client = BillingClient.newBuilder(activity).setListener(handler)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        }
        return client;
    }

    // Shown as a toast and kept in state, so the page can show it too after the next push.
    public final void showMessage(String message) {
        try {
            state.put("message", message);
        } catch (org.json.JSONException e) {
            // put only fails for a null key.
        }
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, Localizer.localize(message), Toast.LENGTH_LONG).show();
            activity.requestStateUpdate();
        });
    }
}
