/*
 * One broadcast receiver class serves many unrelated handlers. The type chosen at construction
 * selects a switch case, and that case casts target to the class it expects. Cases forward intents
 * to a constraint tracker, fan them out to registered receivers by action, and track screen flags.
 * One case uses "key" status codes to drive MainActivity's VPN state, ad timing and web-page
 * traffic updates. Any type outside 0 to 10 runs the battery-change case, and a target of the
 * wrong class makes onReceive throw ClassCastException.
 */
package app.constraints;

import app.ads.ui.ReceiverRegistry;
import app.ads.ui.ScreenState;

import app.audio.DeviceStateHandler;

import app.subscription.AdsManager;
import app.subscription.AccountSync;
import app.subscription.ConnectAdFlow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.os.Handler;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.gms.internal.ads.Bs;
import com.google.android.gms.internal.ads.Op;
import com.google.android.gms.internal.ads.Q7;
import com.google.android.gms.internal.ads.Qq;
import com.google.android.gms.internal.ads.Rj;
import com.google.android.gms.internal.ads.Y9;
import com.google.android.gms.internal.ads.c7;
import com.google.android.gms.internal.ads.et;
import com.google.android.gms.internal.ads.ew;
import com.google.android.gms.internal.ads.uO;
import com.google.android.gms.internal.ads.w6;
import com.v2ray.ang.ui.MainActivity;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.json.JSONException;
import org.json.JSONObject;

import app.service.ServiceConnector;
import app.battery.BatteryRunnable;
import app.flip.ResultSupplier;
import app.flip.VpnConnectionJob;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class DispatchReceiver extends BroadcastReceiver {
    // Selects which kind of target handles the broadcast.
    public final int type;
    public final Object target;

    /**
     * Accepts any int, and any value outside 0 to 10 runs the default battery case.
     */
    public DispatchReceiver(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Fixed to type 8, with the static ew.d as target.
     */
    public DispatchReceiver() {
        this.type = 8;
        this.target = ew.d;
    }

    /**
     * Sets type 6, and the first argument is not stored.
     */
    public DispatchReceiver(Y9 source, et player) {
        this.type = 6;
        this.target = player;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.type) {
            case 0:
                // Both null checks throw before delegating, so a null context or intent never
                // reaches handleIntent.
                Intrinsics.checkNotNullParameter(context, "context");

                Intrinsics.checkNotNullParameter(intent, "intent");



                ((BroadcastConstraintTracker) this.target).handleIntent(intent);
                break;
            case 1:
                ReceiverRegistry registry = (ReceiverRegistry) this.target;

                // Matching receivers are collected into a list and called only after the entry-set
                // walk ends, all while holding the registry's monitor. A receiver matches when its
                // IntentFilter lists the broadcast's action.
                synchronized (registry) {
                    ArrayList<BroadcastReceiver> targets = new ArrayList<>();
                    for (Object item : registry.receivers.entrySet()) {
                        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
                        if (((IntentFilter) entry.getValue()).hasAction(intent.getAction()))
                            targets.add((BroadcastReceiver) entry.getKey());
                    }
                    int n = targets.size();
                    for (int i = 0; i < n; i++) {
                        targets.get(i).onReceive(context, intent);
                    }
                }
                break;
            case 2:
                ScreenState state = (ScreenState) this.target;

                // USER_PRESENT sets screenOn, not SCREEN_ON, and any other action leaves it
                // unchanged.
                if (Objects.equals(intent.getAction(), "android.intent.action.USER_PRESENT")) {
                    state.screenOn = true;
                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    state.screenOn = false;
                }
                break;
            case 3:
                // Status codes reported by the VPN service.
                Integer key = intent != null ? Integer.valueOf(intent.getIntExtra("key", 0)) : null;
                if ((key != null && key.intValue() == 11) || (key != null && key.intValue() == 31)) {
                    // was_connecting keeps vpnRunning from before this broadcast, and the
                    // transitioning path below uses it.
                    boolean was_connecting = ((MainActivity) this.target).vpnRunning;
                    ((MainActivity) this.target).vpnRunning = true;
                    // startResult is completed with true only when a start is pending.
                    CompletableDeferred deferred = ((MainActivity) this.target).startResult;
                    if (deferred != null) deferred.complete(true);
                    if (intent.getIntExtra("key", 0) == 31)
                        MainActivity.log("INFO", "VPN service acknowledged start");
                    // A stored null country becomes "ZZ", the same as an absent key, and
                    // activePing falls back to -1.
                    String country = ((MainActivity) this.target).getPrefs().getString("activeCountry", "ZZ");
                    ((MainActivity) this.target).activeCountry = country != null ? country : "ZZ";
                    ((MainActivity) this.target).activePing = ((MainActivity) this.target).getPrefs().getLong("activePing", -1);
                    // While transitioning, the status text is left alone and refreshUi runs only
                    // if vpnRunning was false before, so a repeated 11 or 31 does not refresh
                    // again.
                    if (!((MainActivity) this.target).transitioning) {
                        // Connected or still connecting, depending on the tunnel itself.
                        ((MainActivity) this.target).tunnelUp = ((MainActivity) this.target).checkTunnel();
                        ((MainActivity) this.target).connectionState = ((MainActivity) this.target).tunnelUp ? "connected" : "connecting";
                        ((MainActivity) this.target).showStatus(((MainActivity) this.target).tunnelUp ? "Connected" : "Connecting", ((MainActivity) this.target).tunnelUp ? "Your connection is protected." : "Checking the VPN interface\u2026");
                    } else if (!was_connecting)
                        ((MainActivity) this.target).refreshUi();
                } else if (key != null && key.intValue() == 32) {
                    // Completes startResult with false, the counterpart of the true sent for 11
                    // and 31, and clears both running flags.
                    MainActivity.log("ERROR", "VPN service reported start failure");
                    ((MainActivity) this.target).vpnRunning = false;
                    ((MainActivity) this.target).tunnelUp = false;
                    CompletableDeferred deferred = ((MainActivity) this.target).startResult;
                    if (deferred != null) deferred.complete(false);
                    if (!((MainActivity) this.target).transitioning) {
                        ((MainActivity) this.target).connectionState = "idle";
                        ((MainActivity) this.target).showStatus("Connection failed", "Try another location or check your network.");
                    }
                } else if ((key != null && key.intValue() == 12) || (key != null && key.intValue() == 41)) {
                    ((MainActivity) this.target).vpnRunning = false;
                    ((MainActivity) this.target).tunnelUp = false;
                    // Clearing rewardGranted reopens the gate that the 201 branch closes once it
                    // finds the session eligible.
                    AdsManager.rewardGranted = false;
                    if (!AdsManager.rewardFlag) {
                        // Unless rewardFlag is set, connectJob is cancelled, and rewardJob too
                        // when adLoading is true. Null jobs are skipped.
                        if (AdsManager.adLoading) { Job deferred = AdsManager.rewardJob; if (deferred != null) deferred.cancel((CancellationException) null); }
                        Job interstitial = AdsManager.connectJob;
                        if (interstitial != null) interstitial.cancel((CancellationException) null);
                    }
                    if (intent.getIntExtra("key", 0) == 41)
                        MainActivity.log("INFO", "VPN service acknowledged stop");
                    if (!((MainActivity) this.target).transitioning) {
                        ((MainActivity) this.target).connectionState = "idle";
                        AccountSync instance = AccountSync.instance;
                        // A blank stopReason falls back to the default message.
                        String stopReason = AccountSync.getPref("stopReason");
                        ((MainActivity) this.target).showStatus("Disconnected", StringsKt.isBlank(stopReason) ? "Your next connection starts here." : stopReason);
                    }
                } else if (key != null && key.intValue() == 203) {
                    // VPN interface closed; update the UI.
                    ((MainActivity) this.target).vpnRunning = false;
                    ((MainActivity) this.target).tunnelUp = false;
                    // Only key 203 completes stopResult. The 12 and 41 branch clears the same
                    // flags without completing it.
                    CompletableDeferred dl = ((MainActivity) this.target).stopResult;
                    if (dl != null) dl.complete(true);
                    MainActivity.log("INFO", "VPN interface closed");
                    if (!((MainActivity) this.target).transitioning)
                        ((MainActivity) this.target).refreshUi();
                } else if (key != null && key.intValue() == 202) {
                    String content = intent.getStringExtra("content");
                    MainActivity.log("INFO", content != null ? content : "Account updated");

                    // The account reloads only on this exact content string. Any other message is
                    // only logged.
                    if (Intrinsics.areEqual(intent.getStringExtra("content"), "Account synchronized through VPN")) {
                        ((MainActivity) this.target).reloadAccount(true);
                    }

                    // VpnConnectionJob launches in the activity's lifecycle scope only while it is
                    // in the foreground, but refreshUi runs every time.
                    if (((MainActivity) this.target).foreground)
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope((MainActivity) this.target), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new VpnConnectionJob((MainActivity) this.target, null, 8));
                    ((MainActivity) this.target).refreshUi();
                } else if (key != null && key.intValue() == 201) {
                    // Engine reports raw stats as JSON in "content".
                    try {
                        // A null extra parses as "{}", and malformed JSON leaves traffic as an
                        // empty object instead of throwing.
                        String content = intent.getStringExtra("content");
                        ((MainActivity) this.target).traffic = new JSONObject(content != null ? content : "{}");
                    } catch (Exception unused) {
                        ((MainActivity) this.target).traffic = new JSONObject();
                    }
                    JSONObject event = AdsManager.eventPayload;
                    boolean foreground = ((MainActivity) this.target).foreground;
                    boolean transitioning = ((MainActivity) this.target).transitioning;
                    boolean vpnRunning = ((MainActivity) this.target).vpnRunning;
                    // optLong returns 0 when elapsed is absent, which fails the lower bound of
                    // 1000 below.
                    long elapsed = ((MainActivity) this.target).traffic.optLong("elapsed");
                    AccountSync instance = AccountSync.instance;
                    boolean isPremium = AccountSync.getWallet().optBoolean("premium");
                    MainActivity focusManager = ((MainActivity) this.target);
                    ResultSupplier view = new ResultSupplier(focusManager, 5);
                    // Every condition must hold. elapsed must lie in 1000 to 60000 inclusive: 1000
                    // and 60000 pass, while 999 and 60001 fail.
                    boolean interstitialEligible = ((Boolean) view.invoke()) && foreground && !transitioning && vpnRunning && !isPremium && 1000 <= elapsed && elapsed < 60001
                            && !AdsManager.rewardGranted && !AdsManager.isAdAvailable() && !AccountSync.hasActiveAdSession() && (AccountSync.hasActiveLease() && !AccountSync.isBootstrapSession());
                    if (interstitialEligible) {
                        // rewardGranted is set before the cooldown check, so a skipped ad still
                        // blocks later eligibility until key 12 or 41 clears it.
                        AdsManager.rewardGranted = true;
                        SharedPreferences prefs = ((MainActivity) this.target).getSharedPreferences("flip_ads", 0);
                        long lastAd = prefs.getLong("lastInterstitial", 0L);
                        long sinceLastAd = System.currentTimeMillis() - lastAd;
                        // Example: with lastAd 1000000 and a current time of 1300000, sinceLastAd
                        // is 300000, below 600000, so no ad is shown. A lastAd of 0 or a negative
                        // gap skips the cooldown, and a missing adsConfigured counts as true.
                        if (!(lastAd > 0 && 0 <= sinceLastAd && sinceLastAd < 600000) && AccountSync.getWallet().optBoolean("adsConfigured", true)) {
                            // adLoading is set and rewardListener invoked before the launch. The
                            // job is stored in connectJob so that key 12 or 41 can cancel it.
                            AdsManager.adLoading = true;
                            Function0 presenter = AdsManager.rewardListener;
                            if (presenter != null) presenter.invoke();
                            AdsManager.connectJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope((MainActivity) this.target), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConnectAdFlow((MainActivity) this.target, view, (MainActivity) this.target, prefs));
                        }
                    }
                    // Traffic reaches the page only when the activity is resumed and its page has
                    // loaded.
                    if (((MainActivity) this.target).resumed && (focusManager = ((MainActivity) this.target)).pageLoaded) {
                        String script;
                        try {
                            // The payload has the form {"traffic": ..., "remainingSeconds": ...},
                            // and a JSONException is rethrown unchecked through sneakyThrow.
                            script = new JSONObject().put("traffic", ((MainActivity) this.target).traffic).put("remainingSeconds", AccountSync.getRemainingSeconds()).toString();
                        } catch (JSONException e) {
                            throw sneakyThrow(e);
                        }

                        WebView browser = ((MainActivity) this.target).web;
                        // An unset web field throws UninitializedPropertyAccessException here
                        // instead of a NullPointerException.
                        if (browser == null) Intrinsics.throwUninitializedPropertyAccessException("web");
                        // The guard in the script makes the call do nothing on pages that define
                        // no updateTraffic function.
                        browser.evaluateJavascript("if(window.updateTraffic)window.updateTraffic(" + script + ")", null);
                    }
                    break;
                }
                break;
            case 4:
                ((c7) this.target).c();
                break;
            case 5:
                ((Q7) this.target).d(3);
                break;
            case 6:
                // Only AUDIO_BECOMING_NOISY is acted on, and other actions are ignored.
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                    ((et) this.target).e(new w6(1));
                    break;
                }
                break;
            case 7:
                ((Qq) this.target).a.execute(new Op(4, this, context));
                break;
            case 8:
                ew screenMonitor = (ew) this.target;
                // a is called with the new flag before b is updated, so b still holds the previous
                // value during that call. Other actions change nothing.
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    screenMonitor.a(true, screenMonitor.c);
                    screenMonitor.b = true;
                } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    screenMonitor.a(false, screenMonitor.c);
                    screenMonitor.b = false;
                }
                break;
            case 9:
                // The sticky broadcast replayed at registration is skipped, so only later changes
                // reach handler.update.
                if (!isInitialStickyBroadcast()) {
                    DeviceStateHandler handler = (DeviceStateHandler) this.target;
                    handler.update(uO.b(context, intent, (Rj) handler.attributes, (AudioDeviceInfo) handler.routedDevice));
                    break;
                }
                break;
            case 10:
                ((ServiceConnector) this.target).refresh();
                break;
            default:
                // Covers every type outside 0 to 10, and only BATTERY_CHANGED is handled.
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    // ch is true when plugged is 0 or absent, since a missing extra reads as -1.
                    // For example, plugged 0 gives true and plugged 2 gives false.
                    boolean ch = intent.getIntExtra("plugged", -1) <= 0;
                    ((Handler) ((Bs) this.target).Z).post(new BatteryRunnable(this, ch, 3));
                    break;
                }
                break;
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged. Callers
        // write throw sneakyThrow(e) so that the compiler treats the branch as ending.
        throw (T) thrown;
    }
}
