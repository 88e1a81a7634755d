// Stand-in for the Google Mobile Ads SDK's shared broadcast-receiver registry.
package app.ads.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.WeakHashMap;

public final class ReceiverRegistry {
    // Receivers fed by the one registered system receiver, with the actions each wants.
    public final WeakHashMap<BroadcastReceiver, IntentFilter> receivers = new WeakHashMap<>();

}
