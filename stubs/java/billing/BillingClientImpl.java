// Stand-in for the Play Billing Library's internal client state (the library's own class is not public).
package billing;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.Y0_2;
import com.google.android.gms.internal.play_billing.r1_2;
import com.google.android.gms.internal.play_billing.zzan;

public final class BillingClientImpl {
    public final Object lock = new Object();
    // 0 disconnected, 1 connecting, 2 connected, 3 closed.
    public volatile int state;
    public final String libraryVersion;
    public final String wrapperVersion;
    public final long sessionId;
    public volatile zzan service;
    public final Context context;
    public int inAppLevel;
    public boolean subscriptionsUpdateSupported;
    public boolean subscriptionsSupported;
    public final EventLogger eventLogger = new EventLogger();

    public BillingClientImpl(Context context, String libraryVersion, String wrapperVersion, long sessionId) {
        this.context = context;
        this.libraryVersion = libraryVersion;
        this.wrapperVersion = wrapperVersion;
        this.sessionId = sessionId;
    }

    public void setConnectionState(int newState) {
        synchronized (lock) {
            // A closed client stays closed.
            if (state != 3) {
                state = newState;
            }
        }
    }

    public void reportFailure(int reason, int requestId, BillingResult result) {
        Log.w("BillingClient", "Setup failed, reason " + reason + ", request " + requestId + ": " + result.getResponseCode() + " " + result.getDebugMessage());
    }

    /** Ends the support check: connected when the last probe answered OK, else disconnected. */
    public static void finishSubsCheck(BillingClientImpl client, int responseCode) {
        synchronized (client.lock) {
            if (client.state == 3) {
                return;
            }
            client.state = responseCode == 0 ? 2 : 0;
        }
    }

    public void logEvent(Y0_2 event) {
        eventLogger.sendEvent(event);
    }

    public static final class EventLogger {
        // No telemetry leaves the device; events go to the verbose log.
        public void send(r1_2 event) {
            sendEvent(event);
        }

        void sendEvent(Object event) {
            Log.v("BillingClient", "event " + event);
        }
    }
}
