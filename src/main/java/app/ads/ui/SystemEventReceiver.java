/*
 * Handles three kinds of broadcasts, chosen by the receiverType passed to the constructor. Type 0
 * turns off ad debug logging and resets it. Type 1 drives a VPN service held by CoreManager
 * through an integer "key" extra and reacts to screen on and off actions. Any other type tracks
 * the HDMI audio plug state. The VPN branch acts only while CoreManager.serviceRef still holds a
 * live service, and it runs on the thread that delivers the broadcast, including its 500 ms sleep
 * during a restart.
 */
package app.ads.ui;

import app.subscription.CoreManager;
import app.subscription.FlipNotificationHelper;
import app.subscription.ProxyProbeCoroutine;

import adsdebug.DebugLogManager;
import adsutil.AdDebugState;
import adsutil.AdLogger;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import vpn.ServiceHandle;
import app.subscription.NotificationUtils;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.internal.ads.OM;

import java.lang.ref.SoftReference;

public final class SystemEventReceiver extends BroadcastReceiver {
    public final int receiverType;

    public SystemEventReceiver(int i) {
        this.receiverType = i;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.receiverType) {
            case 0:
                // Both flags are cleared under AdDebugState.lock, so other holders of that lock
                // see them change together.
                synchronized (AdDebugState.lock) {
                    AdDebugState.adLoggingEnabled = false;
                    AdDebugState.adDebugEnabled = false;
                    AdLogger.log("Ad debug logging enablement is out of date.");
                }
                DebugLogManager.resetLogging(context);
                return;
            case 1: {
                CoreManager coreManager = CoreManager.INSTANCE;
                SoftReference serviceRef = CoreManager.serviceRef;
                // The garbage collector may have cleared the SoftReference, so both the reference
                // and its referent are checked; if either is missing, the broadcast is ignored.
                if (serviceRef != null) {
                    ServiceHandle service = (ServiceHandle) serviceRef.get();
                    if (service != null) {
                        String action = null;
                        Integer num;
                        // A missing extra reads as 0, which matches no branch; a null intent
                        // leaves num null and skips all key handling.
                        if (intent != null) {
                            num = intent.getIntExtra("key", 0);
                        } else {
                            num = null;
                        }
                        // Key 1 shows status 11 when the VPN service runs and 12 otherwise; keys 2
                        // and 3 do nothing here; 4 stops the service, 5 restarts it, 6 launches
                        // ProxyProbeCoroutine while it runs, and 9101 shows the flip notification
                        // if one is set.
                        if (num == null || num.intValue() != 1) {
                            if ((num == null || num.intValue() != 2) && (num == null || num.intValue() != 3)) {
                                if (num == null || num.intValue() != 4) {
                                    if (num == null || num.intValue() != 5) {
                                        if (num == null || num.intValue() != 6) {
                                            if (num != null && num.intValue() == 9101
                                                    && FlipNotificationHelper.flipNotification != null) {
                                                // foregroundStarted is true only while
                                                // showNotification runs, and the finally block
                                                // resets it on every exit.
                                                FlipNotificationHelper.foregroundStarted = true;
                                                try {
                                                    FlipNotificationHelper.showNotification();
                                                } catch (Exception e) {
                                                    // failures while showing the notification are ignored
                                                } finally {
                                                    FlipNotificationHelper.foregroundStarted = false;
                                                }
                                            }
                                        } else if (CoreManager.vpnService.getIsRunning()) {
                                            CoroutineDispatcher defaultContext = Dispatchers.getDefault();
                                            // The coroutine is launched on a new IO-dispatcher
                                            // scope without being awaited, so onReceive returns at
                                            // once.
                                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                                                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProxyProbeCoroutine(2, null, 1));
                                        }
                                    } else {
                                        Log.i("com.example.vpn", "Restart Service");
                                        // A restart stops the service, waits 500 ms, then starts
                                        // it again with the old service's context; an interrupt
                                        // during the wait is rethrown unchecked.
                                        service.stop();
                                        try {
                                            Thread.sleep(500L);
                                        } catch (InterruptedException e) {
                                            throw sneakyThrow(e);
                                        }
                                        CoreManager.startService(service.getContext(), null);
                                    }
                                } else {
                                    Log.i("com.example.vpn", "Stop Service");
                                    service.stop();
                                }
                            }
                        } else if (CoreManager.vpnService.getIsRunning()) {
                            NotificationUtils.showStatus(11, service.getContext(), "");
                        } else {
                            NotificationUtils.showStatus(12, service.getContext(), "");
                        }
                        // The action is checked after the key handling, so one intent can trigger
                        // both a key branch and a screen branch.
                        if (intent != null) {
                            action = intent.getAction();
                        }
                        if (action != null) {
                            // The hashCode switch only preselects a case; equals then confirms the
                            // action, so a string whose hash collides does nothing.
                            switch (action.hashCode()) {
                                case -2128145023:
                                    if (action.equals("android.intent.action.SCREEN_OFF")) {
                                        Log.i("com.example.vpn", "SCREEN_OFF, stop querying stats");
                                        CoreManager coreManager2 = CoreManager.INSTANCE;
                                    }
                                    break;
                                case -1454123155:
                                    if (action.equals("android.intent.action.SCREEN_ON")) {
                                        Log.i("com.example.vpn", "SCREEN_ON, start querying stats");
                                        CoreManager coreManager3 = CoreManager.INSTANCE;
                                        // Only SCREEN_ON calls queryStats; SCREEN_OFF just logs.
                                        CoreManager.queryStats();
                                    }
                                    break;
                            }
                        }
                    }
                }
                return;
            }
            default:
                if (intent.getAction() == "android.media.action.HDMI_AUDIO_PLUG") {
                    // A missing extra reads as -1. States 0 (unplugged) and 1 (plugged) store
                    // different values, and any other value leaves the stored value unchanged.
                    int intExtra = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1);
                    if (intExtra == 0) {
                        OM.X = 1;
                    } else if (intExtra == 1) {
                        OM.X = 2;
                    }
                }
                return;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
