package app.subscription;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

/**
 * Keeps the service's last notification so the screen can ask for it again (control key 9101),
 * for example after the user dismissed it or the system dropped it.
 */
public final class FlipNotificationHelper {
    // The last notification the service posted; null until it posts one.
    public static volatile Notification flipNotification;
    public static volatile Context owner;
    // True while a re-post runs on the control path, so the service is put in the foreground again.
    public static volatile boolean foregroundStarted;

    private FlipNotificationHelper() {
    }

    /** Called where the service posts its notification. */
    public static void remember(Context context, Notification notification) {
        owner = context;
        flipNotification = notification;
    }

    public static void showNotification() {
        Notification notification = flipNotification;
        Context context = owner;
        if (notification == null || context == null) {
            return;
        }
        if (foregroundStarted && context instanceof Service) {
            ((Service) context).startForeground(NotificationUtils.NOTIFICATION_ID, notification);
        } else {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NotificationUtils.NOTIFICATION_ID, notification);
        }
    }
}
