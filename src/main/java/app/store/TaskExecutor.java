package app.store;

import android.widget.Toast;

import app.subscription.Localizer;
import app.subscription.PurchaseRestoreHandler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.v2ray.ang.ui.MainActivity;

import java.util.Collections;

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
            state.put("message", Localizer.localize(message));
        } catch (org.json.JSONException e) {
            // put only fails for a null key.
        }
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, Localizer.localize(message), Toast.LENGTH_LONG).show();
            activity.requestStateUpdate();
        });
    }

    // Opens Play's checkout for a subscription; its outcome reaches the handler's onPurchasesUpdated.
    public final void buy(String productId) {
        whenReady(() -> client().queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build())).build(), (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty() || details.get(0).getSubscriptionOfferDetails() == null) {
                handler.onPurchasesUpdated(result.getResponseCode() != BillingClient.BillingResponseCode.OK ? result
                        : BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build(), null);
                return;
            }
            ProductDetails product = details.get(0);
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
                            .setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken()).build())).build();
            activity.runOnUiThread(() -> client().launchBillingFlow(activity, params));
        }));
    }

    // Play answers with the subscriptions this account owns; the handler settles each one again.
    public final void restore() {
        whenReady(() -> client().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), handler::onPurchasesUpdated));
    }

    // Runs the step on a connected client. A store that can't be reached answers like a failed
    // purchase, so the handler shows that checkout is unavailable.
    private void whenReady(Runnable step) {
        if (client().isReady()) {
            step.run();
            return;
        }
        client().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) step.run();
                else handler.onPurchasesUpdated(result, null);
            }

            @Override
            public void onBillingServiceDisconnected() {
                handler.onPurchasesUpdated(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(), null);
            }
        });
    }
}
