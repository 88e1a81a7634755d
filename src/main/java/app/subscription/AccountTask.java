/*
 * Runs one of six account operations as a coroutine body, chosen by mode: clear route cooldowns
 * and ensure an account, delete the account, end a pending ad, obtain a reward ticket, refresh the
 * account and wallet, or perform a spin. Each branch reads and writes string preferences and posts
 * to the account service through AccountSync.instance. The branches share state through those
 * preference keys: liveTicket written by the refresh branch is used by the reward branch, and
 * pendingSpin carries a spin id across calls. invoke builds a fresh task with create and runs its
 * body straight through without suspending.
 */
package app.subscription;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

/**
 * Each instance holds a mode and a context; create copies both into a new instance bound to the
 * caller's continuation.
 */
public final class AccountTask extends SuspendLambda implements Function2<Object, Object, Object> {
    // The account client under the name this file's calls use (the class is AccountSync now).
    private static final AccountSync ServiceController = AccountSync.instance;

    // Selects which account operation this task runs.
    public final int mode;
    public final Context context;

    public AccountTask(Context context, Continuation continuation, int mode) {
        // Arity 2 matches the two arguments of invoke.
        super(2, continuation);
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Modes 1 and 2 discard the body's result and return Unit; the other modes return whatever
        // invokeSuspend produced, such as a JSONObject.
        switch (this.mode) {
            case 0:
                return ((AccountTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 1: {
                AccountTask accountTask = (AccountTask) create((CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                accountTask.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                AccountTask accountTask = (AccountTask) create((CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                accountTask.invokeSuspend(unit);
                return unit;
            }
            case 3:
                return ((AccountTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((AccountTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((AccountTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        // Any mode outside 0 to 4 becomes 5, which the default branches of invoke and
        // invokeSuspend then handle.
        switch (this.mode) {
            case 0:
                return new AccountTask(this.context, continuation, 0);
            case 1:
                return new AccountTask(this.context, continuation, 1);
            case 2:
                return new AccountTask(this.context, continuation, 2);
            case 3:
                return new AccountTask(this.context, continuation, 3);
            case 4:
                return new AccountTask(this.context, continuation, 4);
            default:
                return new AccountTask(this.context, continuation, 5);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    ServiceController.clearRouteCooldowns();
                    // Cooldowns are cleared before ensureAccount runs, and its result is returned
                    // as the task's result.
                    return serviceController.ensureAccount(context, null);
                }
                case 1: {
                    Context context = this.context;
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    // Deletion is refused while a lease is active, and in that case nothing is
                    // sent or cleared.
                    if (ServiceController.hasActiveLease()) {
                        throw new IllegalStateException("Disconnect before deleting access data.");
                    }
                    // The installation is registered before the delete request is posted.
                    serviceController.registerInstallation(context);
                    ServiceController.postRequest(serviceController, context, "/api/account/delete", null, 12);
                    // Keys are cleared only after the delete request returns without throwing.
                    // Each one is overwritten with an empty string rather than removed, and other
                    // branches treat a blank value as unset.
                    List keys = CollectionsKt.listOf(new String[]{"id", "token", "registrationSecret", "wallet", "updated", "pendingSpin", "lastSpin", "pendingRewards", "liveTicket", "consent", "session", "lease", "recoverySession", "recoveryUntil", "stopReason", "pendingPromo", "promoStatus", "promoMessage", "connectionGeneration", "adIntent", "adDeadline", "adId", "adOnly", "pendingAdEnd"});
                    Iterator it = keys.iterator();
                    while (it.hasNext()) {
                        ServiceController.putPref((String) it.next(), "");
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    // The ad to end is adId if it is set. Otherwise it is "request:" plus
                    // adIntent, so an adIntent of abc gives request:abc. If both are blank,
                    // nothing is queued.
                    String adId = ServiceController.getPref("adId");
                    if (StringsKt.isBlank(adId)) {
                        String adIntent = ServiceController.getPref("adIntent");
                        String intent = StringsKt.isBlank(adIntent) ? null : adIntent;
                        if (intent != null) {
                            String requestKey = "request:" + intent;
                            adId = requestKey == null ? "" : requestKey;
                        } else {
                            adId = "";
                        }
                    }
                    // The ad fields are reset before the flush. adOnly is cleared last, so if
                    // flushPendingAdEnd throws, adOnly keeps its old value.
                    ServiceController.putPref("adIntent", "");
                    // adDeadline is reset to "0" rather than to an empty string.
                    ServiceController.putPref("adDeadline", "0");
                    ServiceController.putPref("adId", "");
                    if (!StringsKt.isBlank(adId)) {
                        ServiceController.putPref("pendingAdEnd", adId);
                        serviceController.flushPendingAdEnd(context);
                    }
                    ServiceController.putPref("adOnly", "");
                    return Unit.INSTANCE;
                }
                case 3: {
                    Context context = this.context;
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    // Consent is required before any ticket is returned, including the test-mode
                    // stub.
                    if (!ServiceController.hasConsent()) {
                        throw new IllegalStateException("Review the privacy notice first.");
                    }
                    // In test mode an offline stub with a random nonce and an empty userId is
                    // returned without a network call.
                    if (ServiceController.isAdsTestMode(context)) {
                        return new JSONObject().put("test", true).put("offline", true).put("nonce", UUID.randomUUID().toString()).put("userId", "");
                    }
                    // A stored ticket is blanked before it is parsed, so it is used at most once.
                    // It is returned only if cachedUntil is later than now. An expired or
                    // unparsable ticket falls through to a fresh request.
                    String liveTicket = ServiceController.getPref("liveTicket");
                    if (StringsKt.isBlank(liveTicket)) {
                        liveTicket = null;
                    }
                    if (liveTicket != null) {
                        ServiceController.putPref("liveTicket", "");
                        try {
                            JSONObject ticket = new JSONObject(liveTicket);
                            if (ticket.optLong("cachedUntil") > System.currentTimeMillis()) {
                                return ticket;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        serviceController.registerInstallation(context);
                        return ServiceController.postRequest(serviceController, context, "/api/reward/prepare", null, 12);
                    } catch (Exception e) {
                        // Cancellation and CodedStateException propagate unchanged. Any other
                        // failure becomes an error unless test mode is on, in which case the
                        // offline stub is returned.
                        if (e instanceof CancellationException) {
                            throw e;
                        }
                        if (e instanceof CodedStateException) {
                            throw e;
                        }
                        if (!ServiceController.isAdsTestMode(context)) {
                            throw new IllegalStateException("Account service is unreachable. Connect once to prepare a live reward.");
                        }
                        return new JSONObject().put("test", true).put("offline", true).put("nonce", UUID.randomUUID().toString()).put("userId", "");
                    }
                }
                case 4: {
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    Context context = this.context;
                    // The steps run in order: register, flush any pending ad end, clear the
                    // pending promo, sync rewards, then fetch the account.
                    serviceController.registerInstallation(context);
                    serviceController.flushPendingAdEnd(context);
                    // Holding the AccountSync monitor keeps the promo clear from interleaving with
                    // other code that synchronizes on the same instance.
                    synchronized (serviceController) {
                        ServiceController.clearPendingPromo();
                    }
                    serviceController.syncRewards(context);
                    JSONObject account = ServiceController.postRequest(serviceController, this.context, "/api/account", null, 12);
                    ServiceController.saveWallet(account);
                    // The wallet is read after saveWallet, so it reflects the account just
                    // fetched.
                    JSONObject wallet = ServiceController.getWallet();
                    // A ticket is prefetched only for a non-premium wallet that has ads configured
                    // and test mode off. Because of the defaults, a missing adsConfigured counts
                    // as configured, and a missing adsTestMode counts as test mode, which skips
                    // the prefetch.
                    if (!wallet.optBoolean("premium") && wallet.optBoolean("adsConfigured", true) && !wallet.optBoolean("adsTestMode", true)) {
                        // Any failure while prefetching is swallowed, so the account is still
                        // returned.
                        try {
                            String liveTicket = ServiceController.getPref("liveTicket");
                            if (StringsKt.isBlank(liveTicket)) {
                                liveTicket = "{}";
                            }
                            JSONObject ticket = new JSONObject(liveTicket);
                            // A new ticket is fetched when the cached one expires within a minute.
                            // For example, with now at 1,000,000 ms, a cachedUntil of 1,050,000 is
                            // at most 1,060,000, so it is replaced. An empty ticket has
                            // cachedUntil 0 and is always replaced.
                            if (ticket.optLong("cachedUntil") <= System.currentTimeMillis() + 60000) {
                                JSONObject prepared = ServiceController.postRequest(serviceController, context, "/api/reward/prepare", null, 12);
                                if (!prepared.optBoolean("test", true)) {
                                    // Only a non-test ticket is cached, and it is stamped valid
                                    // for 3,300,000 ms, which is 55 minutes from now.
                                    String cachedTicket = prepared.put("cachedUntil", System.currentTimeMillis() + 3300000).toString();
                                    Intrinsics.checkNotNullExpressionValue(cachedTicket, "toString(...)");
                                    ServiceController.putPref("liveTicket", cachedTicket);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    return account;
                }
                default: {
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    Context context = this.context;
                    serviceController.registerInstallation(context);
                    // A stored pendingSpin id is reused, so a spin that failed earlier is resent
                    // with the same requestId instead of a new one.
                    String requestId = ServiceController.getPref("pendingSpin");
                    if (StringsKt.isBlank(requestId)) {
                        requestId = UUID.randomUUID().toString();
                        Intrinsics.checkNotNull(requestId);
                        ServiceController.putPref("pendingSpin", requestId);
                    }
                    try {
                        JSONObject request = new JSONObject().put("requestId", requestId);
                        Intrinsics.checkNotNullExpressionValue(request, "put(...)");
                        JSONObject spinResponse = ServiceController.postRequest(serviceController, context, "/api/spin", request, 8);
                        JSONObject spinResult = spinResponse.optJSONObject("spinResult");
                        if (spinResult != null) {
                            String lastSpin = spinResult.toString();
                            Intrinsics.checkNotNullExpressionValue(lastSpin, "toString(...)");
                            ServiceController.putPref("lastSpin", lastSpin);
                        }
                        ServiceController.saveWallet(spinResponse);
                        // The id is cleared only after the wallet is saved. Any exception before
                        // this point leaves it in place for the next call.
                        ServiceController.putPref("pendingSpin", "");
                        return spinResponse;
                    } catch (CodedStateException e) {
                        // Rejected or conflicting requests are dropped instead of retried.
                        List discardCodes = CollectionsKt.listOf(new Integer[]{new Integer(400), new Integer(409)});
                        // A 400 or 409 code clears the id. Any other code keeps it, and the
                        // exception is rethrown in every case.
                        if (discardCodes.contains(new Integer(e.code))) {
                            ServiceController.putPref("pendingSpin", "");
                        }
                        throw e;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Every failure is rethrown unchanged, and sneakyThrow lets checked exceptions leave
            // invokeSuspend even though it declares none.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
