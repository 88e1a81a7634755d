/*
 * Runs nine unrelated coroutine bodies through one SuspendLambda class, with the final field label
 * choosing the body. The input field holds the value captured when the lambda was made. The extra
 * field holds a second captured value, or the argument handed to create. Each call to invoke goes
 * through create to build a fresh instance of the same kind, then runs invokeSuspend once with
 * Unit, and every body finishes without suspending. Any throwable a body raises leaves o through
 * rethrowUnchecked unchanged.
 */
package app.promo;

import standin.datastore.StoreState;

import app.subscription.AccountSync;
import app.subscription.AppPreferences;
import app.subscription.AssetCipher;
import app.subscription.CoreManager;
import app.subscription.RewardTask;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.internal.ads.EK;
import com.google.android.gms.internal.ads.dx;
import com.google.android.gms.internal.ads.ex;
import com.google.android.gms.internal.ads.gx;
import com.v2ray.ang.dto.ProfileItem;
import com.v2ray.ang.ui.MainActivity;

import app.subscription.NotificationUtils;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import libv2ray.V2RayPoint;

import org.json.JSONObject;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import standin.coroutines.InterruptibleThreadState;

// Several suspend lambdas share this class; label selects which body runs.
public final class SuspendTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Unlike a coroutine state label, this is final and never changes during a run; it only
     * selects which of the nine bodies o executes.
     */
    public final int label;
    /**
     * Not final because create assigns it after construction for kinds 0, 5, 6, 7 and 8.
     */
    public Object extra;
    public final Object input;

    /**
     * Used for kinds that receive their second value later: extra stays null until create fills it
     * from the invoke argument.
     */
    public SuspendTask(Object obj, Continuation continuation, int kind) {
        super(2, continuation);
        this.label = kind;
        this.input = obj;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return i(p0, p1);
    }

    // The invoke body, under the name the first build gave it.
    public final Object i(Object p0, Object p1) {
        switch (this.label) {
            case 0:
                return ((SuspendTask) create((StoreState) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 1:
                return ((SuspendTask) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 2:
                return ((SuspendTask) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 3:
                return ((SuspendTask) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 4:
                return ((SuspendTask) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 5:
                return ((SuspendTask) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 6:
                return ((SuspendTask) create((gx) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 7:
                return ((SuspendTask) create((gx) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                return ((SuspendTask) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.label) {
            case 0:
                SuspendTask suspendTask = new SuspendTask((StoreState) this.input, continuation, 0);
                suspendTask.extra = obj;
                return suspendTask;
            case 1:
                return new SuspendTask((ContextWrapper) this.extra, (String) this.input, continuation, 1);
            case 2:
                return new SuspendTask((Activity) this.extra, (JSONObject) this.input, continuation, 2);
            case 3:
                return new SuspendTask((CompletableDeferred) this.extra, (Service) this.input, continuation, 3);
            case 4:
                return new SuspendTask((List) this.extra, (MainActivity) this.input, continuation, 4);
            case 5:
                SuspendTask suspendTask2 = new SuspendTask((androidx.lifecycle.LifecycleCoroutineScopeImpl) this.input, continuation, 5);
                suspendTask2.extra = obj;
                return suspendTask2;
            case 6:
                SuspendTask suspendTask3 = new SuspendTask((String) this.input, continuation, 6);
                suspendTask3.extra = obj;
                return suspendTask3;
            case 7:
                SuspendTask suspendTask4 = new SuspendTask((dx) this.input, continuation, 7);
                suspendTask4.extra = obj;
                return suspendTask4;
            default:
                SuspendTask suspendTask5 = new SuspendTask((standin.coil.InterruptibleDecode) this.input, continuation, 8);
                suspendTask5.extra = obj;
                return suspendTask5;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        return o(obj);
    }

    // The coroutine body, under the name the first build gave it.
    public final Object o(Object obj) {
        int kind = this.label;
        boolean matches = false;
        try {
            switch (kind) {
                case 0:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    StoreState emitted = (StoreState) this.extra;
                    StoreState current = (StoreState) this.input;
                    // Returns true only when the current state is neither Data nor Final and the
                    // emitted state is the same object. For example, a non-Data state compared
                    // with itself gives true, while the same state compared with an equal copy
                    // gives false, because the test uses ==.
                    if (!(current instanceof StoreState.Data) && !(current instanceof StoreState.Final) && emitted == current) {
                        matches = true;
                    }
                    return Boolean.valueOf(matches);
                case 1:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    ContextWrapper context = (ContextWrapper) this.extra;
                    try {
                        // The session id in input is posted as JSON, and the response feeds a
                        // RewardTask run through AccountSync.
                        JSONObject response = AccountSync.postRequest(AccountSync.instance, context, "/api/session/stop", new JSONObject().put("sessionId", (String) this.input), 8);
                        AccountSync.runTask(context, new RewardTask(response, 1));
                        NotificationUtils.sendMessage(202, context, "Account updated");
                    } catch (Exception unused) {
                    }
                    return kotlin.Unit.INSTANCE;
                case 2:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons3 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    AccountSync accountSync = AccountSync.instance;
                    Context applicationContext = ((Activity) this.extra).getApplicationContext();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    JSONObject serverConfig = (JSONObject) this.input;
                    Boolean result;
                    // Locking the shared AccountSync instance makes this call one at a time
                    // against other code that locks the same instance.
                    synchronized (accountSync) {
                        result = (Boolean) AccountSync.runForResult(applicationContext, new RewardTask(serverConfig, 0));
                    }
                    return result;
                case 3:
                    final Service service = (Service) this.input;
                    final CompletableDeferred handle = (CompletableDeferred) this.extra;
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons4 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    // Starts true and drops to false only if checking or stopping the loop throws;
                    // a loop that is already stopped counts as success.
                    boolean stopped = true;
                    try {
                        V2RayPoint v2RayPoint = CoreManager.v2rayPoint;
                        if (v2RayPoint.getIsRunning()) {
                            v2RayPoint.stopLoop();
                        }
                    } catch (Exception e) {
                        stopped = false;
                        Log.e("com.example.vpn", "Failed to stop V2Ray loop", e);
                    } finally {
                        // Runs in finally so the waiting deferred is always completed, even on
                        // failure. It gets true only if no exception occurred and the loop reports
                        // it is no longer running. The message is sent after completion in every
                        // case.
                        handle.complete(stopped && !CoreManager.v2rayPoint.getIsRunning());
                        NotificationUtils.sendMessage(41, service, "");
                    }
                    return kotlin.Unit.INSTANCE;
                case 4:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons5 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    // Yields a map from each profile guid to a country code; guids with no saved
                    // profile are left out.
                    List<String> guids = (List) this.extra;
                    final MainActivity mainActivity = (MainActivity) this.input;
                    ArrayList arrayList = new ArrayList();
                    for (final String guid : guids) {
                        ProfileItem profile = AppPreferences.INSTANCE.getProfile(guid);
                        kotlin.Pair entry = null;
                        if (profile != null) {
                            // Server ports that are pinned to a country code
                            Map portCountries = kotlin.collections.MapsKt.mapOf(new kotlin.Pair(Integer.valueOf(714), "RO"), new kotlin.Pair(Integer.valueOf(717), "DE"), new kotlin.Pair(Integer.valueOf(700), "GB"), new kotlin.Pair(Integer.valueOf(702), "GB"), new kotlin.Pair(Integer.valueOf(711), "DE"), new kotlin.Pair(Integer.valueOf(709), "DE"));
                            String serverPort = profile.getServerPort();
                            // A port string that does not parse as an integer looks up null and
                            // finds nothing. For example "717" maps to DE, while "8443" or "abc"
                            // fall through to the remarks-based lookup below.
                            String country = (String) portCountries.get(serverPort != null ? kotlin.text.StringsKt.toIntOrNull(serverPort) : null);
                            if (country == null) {
                                // When the remarks are in the list held by secondaryKeyHolder, the
                                // country saved earlier under country_<guid> is reused, with ZZ as
                                // the default. Otherwise the country is derived from the remarks.
                                if (((List) AssetCipher.secondaryKeyHolder.a()).contains(profile.getRemarks())) {
                                    int i = MainActivity.STATE;
                                    country = mainActivity.getPrefs().getString("country_".concat(guid), "ZZ");
                                    if (country == null) {
                                        country = "ZZ";
                                    }
                                } else {
                                    country = MainActivity.resolveCountry(mainActivity, profile.getRemarks());
                                }
                            }
                            int i = MainActivity.STATE;
                            // The chosen country is written back every time, so the next run finds
                            // it even after the remarks have been replaced.
                            SharedPreferences.Editor edit = mainActivity.getPrefs().edit();
                            edit.putString("country_".concat(guid), country);
                            edit.apply();
                            if (!((List) AssetCipher.secondaryKeyHolder.a()).contains(profile.getRemarks())) {
                                String remarks = profile.getRemarks();
                                SharedPreferences.Editor edit2 = mainActivity.getPrefs().edit();
                                // Cities are tried in this order and the first one wins. Remarks
                                // such as "berlin-paris 2" store Berlin, and remarks with no
                                // listed city store an empty string.
                                Iterable cities = kotlin.collections.ArraysKt.asList(new String[]{"New York", "Los Angeles", "London", "Frankfurt", "Berlin", "Paris", "Amsterdam", "Zurich", "Istanbul", "Singapore", "Tokyo", "Moscow", "Tallinn", "Helsinki", "Stockholm", "Warsaw"});
                                Iterator it = cities.iterator();
                                Object match;
                                // First city whose name appears in the remarks, ignoring case
                                while (true) {
                                    if (!it.hasNext()) {
                                        match = null;
                                        break;
                                    }
                                    match = it.next();
                                    if (kotlin.text.StringsKt.contains(remarks, (String) match, true)) {
                                        break;
                                    }
                                }
                                String city = (String) match;
                                edit2.putString("city_".concat(guid), city == null ? "" : city);
                                edit2.apply();
                            }
                            // The remarks are replaced only after the country and city have been
                            // read from them, so both lookups see the old text. The profile is
                            // saved only when the remarks actually change.
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(profile.getRemarks(), "Flip VPN")) {
                                profile.setRemarks("Flip VPN");
                                AppPreferences.INSTANCE.saveProfile(guid, profile);
                            }
                            entry = new kotlin.Pair(guid, country);
                        }
                        if (entry != null) {
                            arrayList.add(entry);
                        }
                    }
                    // toMap keeps the last pair for a key, so a guid listed twice maps to the
                    // country from its last pass.
                    return kotlin.collections.MapsKt.toMap(arrayList);
                case 5:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons6 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    CoroutineScope scope = (CoroutineScope) this.extra;
                    androidx.lifecycle.LifecycleCoroutineScopeImpl lifecycleScope = (androidx.lifecycle.LifecycleCoroutineScopeImpl) this.input;
                    androidx.lifecycle.Lifecycle registry = lifecycleScope.getLifecycle$lifecycle_common();
                    // Lifecycle states are ordered DESTROYED below INITIALIZED, so this branch
                    // covers every state except DESTROYED. In that state the lifecycle scope
                    // registers as an observer.
                    if (registry.getCurrentState().compareTo(androidx.lifecycle.Lifecycle.State.INITIALIZED) >= 0) {
                        registry.addObserver(lifecycleScope);
                    } else {
                        // A destroyed lifecycle cancels the scope's job instead; a context without
                        // a Job is left alone.
                        Job job = (Job) scope.getCoroutineContext().get(Job.Key);
                        if (job != null) {
                            job.cancel((java.util.concurrent.CancellationException) null);
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                case 6:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons7 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    // The builder comes from r() on the value passed to invoke, and the value
                    // finally built by d() is the result.
                    EK removeBuilder = (ex) ((gx) this.extra).r();
                    // The unmodifiable view is built only for its non-null check and then
                    // discarded.
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(Collections.unmodifiableMap(((gx) removeBuilder.W).A()), "getQueryIdToAdQualityDataMapMap(...)");
                    String key = (String) this.input;
                    // b() is called on the builder before its W value is edited; case 7 follows
                    // the same order.
                    removeBuilder.b();
                    ((gx) removeBuilder.W).D().remove(key);
                    return (gx) removeBuilder.d();
                case 7:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons8 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    // Same builder sequence as case 6, but this adds the input under the key from
                    // its own C() instead of removing a key.
                    EK putBuilder = (ex) ((gx) this.extra).r();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(Collections.unmodifiableMap(((gx) putBuilder.W).A()), "getQueryIdToAdQualityDataMapMap(...)");
                    dx qualityData = (dx) this.input;
                    String queryId = qualityData.C();
                    putBuilder.b();
                    ((gx) putBuilder.W).D().put(queryId, qualityData);
                    return (gx) putBuilder.d();
                default:
                    kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons9 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                    kotlin.ResultKt.throwOnFailure(obj);
                    kotlin.coroutines.CoroutineContext coroutineContext = ((CoroutineScope) this.extra).getCoroutineContext();
                    standin.coil.InterruptibleDecode source = (standin.coil.InterruptibleDecode) this.input;
                    try {
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        InterruptibleThreadState eventLoop = new InterruptibleThreadState();
                        // eventLoop is registered as a completion handler on the coroutine's job,
                        // and the returned handle is kept in a0.
                        eventLoop.a0 = kotlinx.coroutines.JobKt.getJob(coroutineContext).invokeOnCompletion(true, true, eventLoop);
                        AtomicIntegerFieldUpdater stateUpdater = InterruptibleThreadState.b0;
                        while (true) {
                            // A state of 0 is confirmed by compare-and-set, and states 2 or 3 also
                            // go on to the call. Any other state is passed to n and then null is
                            // thrown. When the compare-and-set fails, the loop reads the state
                            // again.
                            int state = stateUpdater.get(eventLoop);
                            if (state != 0) {
                                if (state != 2 && state != 3) {
                                    InterruptibleThreadState.n(state);
                                    throw null;
                                }
                            } else if (!stateUpdater.compareAndSet(eventLoop, state, 0)) {
                                continue;
                            }
                            try {
                                // m() runs in finally, so it runs whether b returns or throws.
                                return standin.coil.InterruptibleDecode.b(source.W);
                            } finally {
                                eventLoop.m();
                            }
                        }
                    } catch (InterruptedException e9) {
                        // An interrupt during the blocking call surfaces as a
                        // CancellationException, with the InterruptedException kept as its cause.
                        CancellationException cancellationException = new CancellationException("Blocking call was interrupted due to parent cancellation");
                        cancellationException.initCause(e9);
                        throw cancellationException;
                    }
            }
        } catch (Throwable th2) {
            // Checked and unchecked throwables from every body pass through unwrapped, because
            // rethrowUnchecked throws its argument as it is.
            throw rethrowUnchecked(th2);
        }
    }

    /**
     * Used by kinds 1 to 4, which capture both values when built; create later copies them into
     * each fresh instance.
     */
    public SuspendTask(Object obj, Object obj2, Continuation continuation, int kind) {
        super(2, continuation);
        this.label = kind;
        this.extra = obj;
        this.input = obj2;
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
