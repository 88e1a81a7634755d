// Stand-in for the Play Billing Library's internal table of BillingResult constants (not public in the library).
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class BillingResults {
    public static final BillingResult OK = make(BillingClient.BillingResponseCode.OK, "");
    public static final BillingResult SERVICE_DISCONNECTED = make(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final BillingResult SERVICE_UNAVAILABLE = make(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Service connection is unavailable.");
    public static final BillingResult NOT_SUPPORTED = make(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "In-app billing API version 3 is not supported.");

    private BillingResults() {
    }

    private static BillingResult make(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
