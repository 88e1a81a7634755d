package app.subscription;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

/** Suspend lambdas for the referral, code and reward-status requests, grouped by kind. */
public final class RewardCoroutine extends g5.i_2 implements p5.p_2 {

    /**
     * Kind 0 applies a referral code, kind 1 submits a code, and any other kind checks a reward's
     * status.
     */
    public final int kind;

    public final Context context;
    /**
     * For kind 0 this is the referral code, for kind 1 the submitted code, and for the other kinds
     * the reward nonce.
     */
    public final String code;

    public RewardCoroutine(final Context context, final String code, final e5.c_2 continuation, final int kind) {
        super(2, continuation);

        this.kind = kind;

        this.context = context;
        this.code = code;
    }

    @Override
    public final Object i(final Object first, final Object second) {
        switch (this.kind) {
            case 0: {
                // Every kind builds a fresh instance through l and runs it with unit as the
                // result.
                return ((RewardCoroutine)l((e5.c_2) second, first)).o(a5.h_2.a);
            }
            case 1: {
                return ((RewardCoroutine)l((e5.c_2) second, first)).o(a5.h_2.a);
            }
            default: {
                return ((RewardCoroutine)l((e5.c_2) second, first)).o(a5.h_2.a);
            }
        }
    }

    @Override
    public final e5.c_2 l(final e5.c_2 continuation, final Object value) {
        // Each call copies context and code into a new instance with the given continuation. Kinds
        // other than 0 and 1 map to kind 2.
        switch (this.kind) {
            case 0: {
                final Context context = this.context;
                final String code = this.code;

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
    public final Object o(final Object result) {
        try {
            switch (this.kind) {
                case 0: {
                    final f5.a_2 coroutineSuspended = f5.a_2.COROUTINE_SUSPENDED;

                    D.d_2.B(result);
                    final AccountSync accountSync = AccountSync.instance;
                    // prepare runs before the referral request is posted.
                    accountSync.prepare(this.context);
                    // Upper-casing with Locale.ROOT keeps the code the same whatever the device
                    // locale is, for example a Turkish locale with its dotless i.
                    final JSONObject response = AccountSync.postRequest(accountSync, this.context, "/api/referral/apply", new JSONObject().put("code", y5.j.H0(this.code).toString().toUpperCase(Locale.ROOT)), 8);
                    // The wallet is saved from the response before it is returned. If the post
                    // throws, nothing is saved.
                    AccountSync.saveWallet(response);
                    return response;
                }
                case 1: {
                    final f5.a_2 coroutineSuspended2 = f5.a_2.COROUTINE_SUSPENDED;

                    D.d_2.B(result);
                    return AccountSync.instance.submitCode(this.context, this.code);
                }
                default: {
                    final f5.a_2 coroutineSuspended3 = f5.a_2.COROUTINE_SUSPENDED;

                    D.d_2.B(result);
                    final AccountSync accountSync2 = AccountSync.instance;
                    // The code field is sent as the reward nonce.
                    final JSONObject response2 = AccountSync.postRequest(accountSync2, this.context, "/api/reward/status", new JSONObject().put("nonce", this.code), 8);
                    AccountSync.saveWallet(response2);
                    return response2;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
