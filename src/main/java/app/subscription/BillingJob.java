/*
 * Runs one of three coroutine bodies picked by mode, each using the activity and a payload string.
 * Mode 0 sends the payload as a purchase token to the billing endpoint through AccountSync and
 * applies the returned account. Modes 1 and 2 parse the payload with TradeCodec using the
 * activity's codecKey; mode 1 returns the parsed object and mode 2 returns only its value. invoke
 * builds a fresh copy through create and runs it at once, so every run starts from the same mode,
 * activity and payload.
 */
package app.subscription;

import com.v2ray.ang.ui.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class BillingJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Picks the body in invokeSuspend: 0 does the billing request, 1 returns the parsed object,
     * and any other value returns the parsed value.
     */
    public final int mode;
    public final String payload;
    public final MainActivity activity;

    public BillingJob(int mode, MainActivity activity, Continuation completion, String payload) {
        super(2, completion);
        this.mode = mode;
        this.payload = payload;
        this.activity = activity;
    }

    /**
     * Shorthand constructor that always sets mode 0.
     */
    public BillingJob(MainActivity activity, String payload, Continuation completion) {
        super(2, completion);
        this.mode = 0;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int mode = this.mode;
        CoroutineScope scope = (CoroutineScope) p1;
        Continuation completion = (Continuation) p2;
        // Every branch does the same thing; the copy made by create carries the mode forward.
        switch (mode) {
            case 0:
                return ((BillingJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((BillingJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((BillingJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (mode) {
            case 0:
                return new BillingJob(activity, payload, completion);
            case 1:
                // Any mode other than 0 or 1 becomes 2 in the copy, and 2 runs the same body as
                // the default case.
                return new BillingJob(1, activity, completion, payload);
            default:
                return new BillingJob(2, activity, completion, payload);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int mode = this.mode;
            MainActivity activity = this.activity;
            String payload = this.payload;
            switch (mode) {
                case 0: {
                    // Rethrows a failed resume result before any work starts.
                    ResultKt.throwOnFailure(result);
                    AccountSync account = AccountSync.object;
                    account.attach(activity);
                    JSONObject body = new JSONObject().put("purchaseToken", payload);
                    Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                    JSONObject response = AccountSync.request(account, activity, "/api/billing", body, 8);
                    // The response is applied to the account first and then also returned to the
                    // caller.
                    AccountSync.applyAccount(response);
                    return response;
                }
                case 1: {
                    ResultKt.throwOnFailure(result);
                    return TradeCodec.parse(payload, activity.codecKey);
                }
                default: {
                    ResultKt.throwOnFailure(result);
                    return TradeCodec.parse(payload, activity.codecKey).value;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable, checked ones included, without wrapping it, so callers see
            // the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is erased, so this rethrows a checked Throwable without declaring it; the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
