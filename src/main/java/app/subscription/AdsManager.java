/*
 * Holds process-wide ad and consent state in static fields, plus the helpers the ad flows call.
 * gatherConsent suspends its caller until a consent-information request finishes. buildAdError
 * turns an SDK error into a user-facing exception and a log entry. emitRewardEvent publishes the
 * reward phase as a JSON payload and pings rewardListener. showPrivacyOptions opens the privacy
 * options form or explains why it cannot. The shared coroutine scope runs on the IO dispatcher
 * under a SupervisorJob, so one failing child coroutine does not cancel the scope or its siblings.
 */
package app.subscription;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.consent.ConsentUpdateListener;
import app.consent.IndexedCallback;
import app.flip.LogStore;

import com.google.android.gms.internal.consent_sdk.D0;
import com.google.android.gms.internal.consent_sdk.F_2;
import com.google.android.gms.internal.consent_sdk.a1_2;
import com.google.android.gms.internal.consent_sdk.c_2;
import com.google.android.gms.internal.consent_sdk.e3_2;
import com.google.android.gms.internal.consent_sdk.h3_2;
import com.google.android.gms.internal.consent_sdk.h_2;
import com.google.android.gms.internal.consent_sdk.k_2;
import com.google.android.gms.internal.consent_sdk.m_2;
import com.google.android.gms.internal.consent_sdk.o_2;
import com.google.android.gms.ads.AdError;
import com.google.android.ump.ConsentRequestParameters;
import com.v2ray.ang.ui.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.Executor;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdsManager {
    public static boolean rewardFlag;
    // Set once the Mobile Ads SDK reports that initialization finished.
    public static boolean initialized;
    /**
     * A non-null value makes isAdAvailable return true.
     */
    public static Job rewardJob;
    public static Job connectJob;
    /**
     * Also makes isAdAvailable return true while set.
     */
    public static boolean adLoading;
    /**
     * Invoked with no arguments after every emitRewardEvent and by onAdFlowFinished. Null means no
     * one is listening.
     */
    public static Function0 rewardListener;
    public static boolean rewardGranted;
    public static boolean adShowing;
    public static boolean consentRequested;
    public static WeakReference activityRef;
    /**
     * The latest reward event. It is replaced by a new object each time rather than mutated, and
     * it starts as phase "idle".
     */
    public static JSONObject eventPayload;
    public static final CoroutineScope scope;

    static {
        try {
            // JSONObject.put declares JSONException, so the static initializer rethrows it
            // unchecked through sneakyThrow.
            eventPayload = new JSONObject().put("phase", "idle");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
    }

    public static final Object gatherConsent(Activity activity, Continuation completion) {
        // Built by hand, the way suspendCancellableCoroutine does it. getResult below returns
        // COROUTINE_SUSPENDED until one of the listeners resumes it.
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1);
        continuation.initCancellability();
        a1_2 consentInfo = (a1_2) ((e3_2) c_2.d(activity).h).c();
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder().build();
        // Both listeners receive the continuation, so whichever one the request calls can resume
        // the caller.
        ConsentUpdateListener updateListener = new ConsentUpdateListener(continuation, activity, consentInfo, false);
        IndexedCallback callback = new IndexedCallback(8, continuation, consentInfo);
        synchronized (consentInfo.d) {
            consentInfo.g = true;
        }
        // These stored parameters are reused later by showPrivacyOptions when it sends a retry
        // request.
        consentInfo.i = parameters;
        long currentTimeMillis = System.currentTimeMillis();
        ((Queue) consentInfo.f.f.get()).add(Long.valueOf(currentTimeMillis));
        c_2 consentClient = consentInfo.b;
        // The request runs on the client's executor, so this method usually reaches getResult
        // before the request finishes.
        h3_2 request = new h3_2(consentClient, activity, parameters, updateListener, callback);
        ((Executor) consentClient.c).execute(request);
        // If a listener has already resumed the continuation, the value is returned directly.
        // Otherwise the caller suspends.
        Object result = continuation.getResult();
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    /**
     * Resumes only an active continuation, so a second call does nothing. Success is decided by
     * consentInfo.a(); when it is false the caller gets an IllegalStateException with a retry
     * message.
     */
    public static final void completeConsentCheck(CancellableContinuation continuation, a1_2 consentInfo) {
        if (!continuation.isActive()) {
            return;
        }
        continuation.resumeWith(consentInfo.a() ? Unit.INSTANCE : ResultKt.createFailure(new IllegalStateException("Ad privacy choices could not be checked. Please try again.")));
    }

    /**
     * Logs the action, the first 80 characters of the domain and the code. For example, code 3
     * gives "No suitable ad is available…", while code 0 or 2 gives the VPN message.
     */
    public static final IllegalStateException buildAdError(String action, AdError error) {
        String domain = error.getDomain();
        LogStore.INSTANCE.addEntry("ADS", action + ": " + StringsKt.take(domain, 80) + " / " + error.getCode());
        return new IllegalStateException(error.getCode() == 3 ? "No suitable ad is available. Please try again later." : "The ad could not be loaded through VPN. Please try again.");
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    /**
     * Each event gets an eventId from nanoTime, so two events with the same phase still differ.
     * The listener runs synchronously on the caller's thread.
     */
    public static final void emitRewardEvent(String phase, String message, boolean test) {
        try {
            eventPayload = new JSONObject().put("phase", phase).put("message", message).put("test", test).put("eventId", String.valueOf(System.nanoTime()));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        LogStore.INSTANCE.addEntry("ADS", "Reward: " + phase);
        // The field is copied to a local first, so a null assigned between the check and the call
        // cannot cause a NullPointerException.
        Function0 listener = rewardListener;
        if (listener != null) {
            listener.invoke();
        }
    }

    // The reward flows publish their phase under this name.
    public static final void updateState(String phase, String message, boolean test) {
        emitRewardEvent(phase, message, test);
    }

    // Prepares a reward session (AccountTask mode 3): "test", "offline", "userId" and "nonce".
    // That body never suspends, so it runs here directly; it blocks, so call it off the main thread.
    public static final JSONObject requestRewardSession(Activity activity) {
        return (JSONObject) new AccountTask(activity, null, 3).invokeSuspend(Unit.INSTANCE);
    }

    // Asks the account service about the reward with this nonce (RewardCoroutine kind 2) and saves
    // the wallet it returns. Blocking, like requestRewardSession.
    public static final JSONObject checkReward(Activity activity, String nonce) {
        return (JSONObject) new RewardCoroutine(activity, nonce, null, 2).invokeSuspend(Unit.INSTANCE);
    }

    // Runs the current rewardListener, if any, when an ad flow ends; read at call time.
    public static final Function0 onAdFlowFinished = () -> {
        Function0 listener = rewardListener;
        return listener != null ? listener.invoke() : null;
    };

    /**
     * True while a reward job is held or an ad is loading.
     */
    public static boolean isAdAvailable() {
        return rewardJob != null || adLoading;
    }

    /**
     * Status values other than 3 only produce a toast. Every early exit posts an m_2 with its own
     * index (0 to 3) so the callback runs later rather than inline.
     */
    public static void showPrivacyOptions(MainActivity mainActivity) {
        if (((a1_2) ((e3_2) c_2.d(mainActivity).h).c()).b() != 3) {
            // A toast on a finishing or destroyed activity is skipped.
            if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                return;
            }
            Toast.makeText(mainActivity, Localizer.localize("No additional ad privacy choices are required right now."), 1).show();
            return;
        }
        PrivacyOptionsCallback privacyOptionsCallback = new PrivacyOptionsCallback(mainActivity);
        o_2 formManager = (o_2) ((e3_2) c_2.d(mainActivity).e).c();
        F_2.a();
        a1_2 consentInfo = (a1_2) ((e3_2) c_2.d(mainActivity).h).c();
        if (consentInfo == null) {
            F_2.a.post(new m_2(privacyOptionsCallback, 0));
            return;
        }
        // Posts case 1. Then, if an update has been called before and no retry is in progress, it
        // resends the request with the parameters that gatherConsent stored in i.
        if (consentInfo.c.c.get() == null && consentInfo.b() != 2) {
            F_2.a.post(new m_2(privacyOptionsCallback, 1));
            if (consentInfo.d()) {
                boolean retryInProgress;
                // The retry flag is read under lock e.
                synchronized (consentInfo.e) {
                    retryInProgress = consentInfo.h;
                }
                if (!retryInProgress) {
                    consentInfo.c(true);
                    c_2 consentClient = consentInfo.b;
                    ConsentRequestParameters parameters = consentInfo.i;
                    D0 updateListener = new D0(consentInfo);
                    D0 callback = new D0(consentInfo);
                    h3_2 request = new h3_2(consentClient, mainActivity, parameters, updateListener, callback);
                    ((Executor) consentClient.c).execute(request);
                    return;
                }
            }
            // Reached whenever the retry is not sent; both flags are logged to show why.
            Log.w("UserMessagingPlatform", "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + consentInfo.d() + ", retryRequestIsInProgress=" + consentInfo.e());
            return;
        }
        if (consentInfo.b() == 2) {
            F_2.a.post(new m_2(privacyOptionsCallback, 2));
            return;
        }
        // With no form held in d, the callback receives case 3 instead.
        k_2 form = (k_2) formManager.d.get();
        if (form == null) {
            F_2.a.post(new m_2(privacyOptionsCallback, 3));
            return;
        }
        form.a(mainActivity, privacyOptionsCallback);
        formManager.b.execute(new h_2(1, formManager));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the checked exception is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
