package app.subscription

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Messages between the VPN service and the screen, and the service's notification. Messages are
 * package-local broadcasts with an int "key" and a String "content"; the screen's DispatchReceiver
 * (type 3) reads them: 11/31 running, 12/41 stopped, 32 start failed, 201 stats, 202 account, 203
 * interface closed.
 */
object NotificationUtils {
    const val ACTION_UI = "app.flip.action.UI"
    const val ACTION_SERVICE = "app.flip.action.SERVICE"
    const val NOTIFICATION_ID = 1
    private const val CHANNEL = "vpn_status"

    @JvmStatic
    fun sendMessage(key: Int, context: Context, content: String) {
        context.sendBroadcast(
            Intent(ACTION_UI).setPackage(context.packageName).putExtra("key", key).putExtra("content", content),
        )
    }

    /** Replies to a status query; the screen reads it like any other message. */
    @JvmStatic
    fun showStatus(key: Int, context: Context, content: String) = sendMessage(key, context, content)

    /** Shows [text] in the service notification; as a foreground service when [context] is one. */
    @JvmStatic
    fun showNotification(id: Int, context: Context, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "VPN status", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(com.v2ray.ang.R.drawable.ic_stat_vpn)
            .setContentTitle(Localizer.localize("VPN"))
            .setContentText(text)
            .setOngoing(true)
            .build()
        // Kept so the service's control key 9101 can post it again.
        FlipNotificationHelper.remember(context, notification)
        // id only tells callers' messages apart; the service keeps a single notification.
        if (context is Service) context.startForeground(NOTIFICATION_ID, notification)
        else manager.notify(NOTIFICATION_ID, notification)
    }
}
