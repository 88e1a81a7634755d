// Stand-in for the Play Billing Library's internal connection-setup task.
package billing;

import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class BillingTask {
    public final BillingClientImpl client;
    public final int requestId;
    private final BillingClientStateListener listener;
    private final long startedAt = SystemClock.elapsedRealtime();
    private boolean completed;

    public BillingTask(BillingClientImpl client, int requestId, BillingClientStateListener listener) {
        this.client = client;
        this.requestId = requestId;
        this.listener = listener;
    }

    /** Reports the setup result to the listener, once. */
    public void complete(BillingResult result) {
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
        }
        listener.onBillingSetupFinished(result);
    }

    /** Records why setup failed. */
    public void finish(BillingResult result, int reason, String details, boolean connecting) {
        client.reportFailure(reason, requestId, result);
        if (details != null) {
            Log.w("BillingClient", details);
        }
    }

    /** Milliseconds the setup took, for the success event. */
    public Long getPurchaseTime(boolean connecting) {
        return SystemClock.elapsedRealtime() - startedAt;
    }
}
