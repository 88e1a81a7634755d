/*
 * Reacts to Play Billing callbacks by showing messages through the TaskExecutor and starting
 * acknowledgement work. After a successful purchases update, each purchase not in the pending
 * state launches an AcknowledgeJob in the activity's lifecycle scope, and a pending purchase shows
 * a pending-payment message. A response code other than 0 or 1 shows an unavailable message. An
 * acknowledgement result with a nonzero code asks the user to restore again.
 */
package app.subscription;

import androidx.lifecycle.LifecycleOwnerKt;

import app.promo.AcknowledgeJob;
import app.store.TaskExecutor;

import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.v2ray.ang.ui.MainActivity;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONException;
import org.json.JSONObject;

/** Listens for purchase updates and acknowledgement results of the billing helper. */
public final class PurchaseRestoreHandler implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Supplies both the message display and the activity whose lifecycle scope runs
     * acknowledgement jobs; that activity must be a MainActivity.
     */
    public final TaskExecutor callbacks;

    public PurchaseRestoreHandler(TaskExecutor callbacks) {
        this.callbacks = callbacks;
    }

    public void handleAcknowledge(BillingResult result) {
        // 0 is BillingResponseCode.OK; any other code, including errors, shows the same
        // restore-again message.
        if (result.getResponseCode() != 0) {
            callbacks.showMessage("Purchase acknowledgement is pending. Restore again shortly.");
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        handleAcknowledge(result);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
        Intrinsics.checkNotNullParameter(result, "result");
        int responseCode = result.getResponseCode();
        TaskExecutor callbacks = this.callbacks;
        // 0 is OK and 1 is USER_CANCELED, which stays silent; every other code shows the
        // unavailable message.
        if (responseCode == 0) {
            // A null list on success is skipped without any message.
            if (purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    Intrinsics.checkNotNull(purchase);
                    // The state is read from the raw JSON. A missing purchaseState defaults to 1,
                    // which is not 4, so such a purchase is acknowledged.
                    JSONObject json = parsedJson(purchase);
                    // Purchase state 4 means the payment is still pending.
                    if (json.optInt("purchaseState", 1) != 4) {
                        if (json.optInt("purchaseState", 1) != 4) {
                            // Runs in the activity's lifecycle scope, so the job is cancelled when
                            // the activity is destroyed.
                            BuildersKt.launch(
                                    LifecycleOwnerKt.getLifecycleScope((MainActivity) callbacks.activity),
                                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    new AcknowledgeJob(callbacks, purchase, null, 10));
                        }
                        // Skips the pending message for this purchase and moves on to the next
                        // one.
                        continue;
                    }
                    callbacks.showMessage("Your payment is pending in Google Play.");
                }
            }
        } else if (responseCode != 1) {
            callbacks.showMessage("Google Play checkout is unavailable. Please try again.");
        }
    }

    // The purchase as Play sent it; the library keeps its own parsed copy private.
    private static JSONObject parsedJson(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            // Purchase parsed the same text when it was built, so this cannot happen.
            throw new IllegalStateException(e);
        }
    }
}
