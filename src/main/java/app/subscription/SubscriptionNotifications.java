/*
 * Creates the subscription update notification channel with importance 1, which is
 * NotificationManager.IMPORTANCE_MIN; noop does nothing.
 */
package app.subscription;

import android.app.NotificationChannel;

public abstract class SubscriptionNotifications {
    public static NotificationChannel createUpdateChannel() {
        return new NotificationChannel("subscription_update_channel", "Subscription Update Service", 1);
    }

    public static void noop() {}
}
