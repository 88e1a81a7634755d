/*
 * Three coroutine bodies share one SuspendLambda, chosen by kind. Kind 0 applies a referral code,
 * kind 1 submits a code, and kind 2 asks for reward status, sending the code field as a nonce.
 * invoke follows the usual suspend-lambda path: create copies the context, code and kind into a
 * fresh instance bound to the given continuation, and invokeSuspend then runs that instance. Each
 * body makes its AccountSync call directly and returns the result. Kinds 0 and 2 also store the
 * response through saveWallet.
 */
package app.subscription;

import android.content.Context;

import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/** Suspend lambdas for the referral, code and reward-status requests, grouped by kind. */
public final class RewardCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int kind;

    public final Context context;
    public final String code;

    public RewardCoroutine(final Context context, final String code, final Continuation continuation, final int kind) {
        // The arity of 2 matches the Function2 this lambda implements.
        super(2, continuation);

        this.kind = kind;

        this.context = context;
        this.code = code;
    }

    @Override
    public final Object invoke(final Object first, final Object second) {
        switch (this.kind) {
            case 0: {
                // The first argument goes to create, which does not read it. The Unit passed to
                // invokeSuspend is the initial result, and all three branches take this same path.
                return ((RewardCoroutine)create(first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                return ((RewardCoroutine)create(first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((RewardCoroutine)create(first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        switch (this.kind) {
            case 0: {
                final Context context = this.context;
                final String code = this.code;

                // Each invocation needs its own instance bound to the caller's continuation.
                // Carrying the kind over makes the copy run the same body.
                return new RewardCoroutine(context, code, continuation, 0);
            }
            case 1: {
                final Context context2 = this.context;
                final String code2 = this.code;

                return new RewardCoroutine(context2, code2, continuation, 1);
            }
            default: {
                final Context context3 = this.context;
                final String code3 = this.code;

                return new RewardCoroutine(context3, code3, continuation, 2);
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        try {
            switch (this.kind) {
                case 0: {
                    final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;

                    // Rethrows when the coroutine was resumed with a failure.
                    ResultKt.throwOnFailure(result);
                    final AccountSync accountSync = AccountSync.instance;
                    accountSync.prepare(this.context);
                    // The code is trimmed and upper-cased with Locale.ROOT, so " ab12 " becomes
                    // "AB12" whatever the device locale is.
                    final JSONObject response = AccountSync.postRequest(accountSync, this.context, "/api/referral/apply", new JSONObject().put("code", StringsKt.trim((CharSequence) this.code).toString().toUpperCase(Locale.ROOT)), 8);
                    // The wallet is stored from the response before it is returned, so the caller
                    // receives the same JSON that was saved.
                    AccountSync.saveWallet(response);
                    return response;
                }
                case 1: {
                    final CoroutineSingletons coroutineSuspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;

                    ResultKt.throwOnFailure(result);
                    // The code is passed untouched. Any normalization happens inside submitCode.
                    return AccountSync.instance.submitCode(this.context, this.code);
                }
                default: {
                    final CoroutineSingletons coroutineSuspended3 = CoroutineSingletons.COROUTINE_SUSPENDED;

                    ResultKt.throwOnFailure(result);
                    final AccountSync accountSync2 = AccountSync.instance;
                    // Here the code field carries a nonce and is sent as is.
                    final JSONObject response2 = AccountSync.postRequest(accountSync2, this.context, "/api/reward/status", new JSONObject().put("nonce", this.code), 8);
                    AccountSync.saveWallet(response2);
                    return response2;
                }
            }
        } catch (Throwable thrown) {
            // Lets any throwable, checked ones included, reach the coroutine machinery unchanged.
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
