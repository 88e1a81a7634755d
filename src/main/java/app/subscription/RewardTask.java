/*
 * Two Function0 actions over one JSON payload, chosen by kind. Kind 0 tries to credit a test
 * reward locally by appending an entry to the pending-rewards array in preferences, and returns
 * whether the reward counts as credited. Any other kind saves the payload as the wallet, but only
 * while no connection generation is stored. Errors, including a missing nonce, leave unchanged
 * through rethrow.
 */
package app.subscription;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/** Function0 lambdas over a JSON payload, grouped by kind. */
public final class RewardTask implements Function0 {

    public final int kind;
    public final JSONObject payload;

    public RewardTask(final JSONObject payload, final int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    final AccountSync accountSync = AccountSync.instance;
                    // Only test rewards are credited locally, and only while ads test mode is on.
                    if (!this.payload.optBoolean("test") || !AccountSync.getConfig().optBoolean("adsTestMode", true)) {
                        return false;
                    }
                    final JSONArray pendingRewards = AccountSync.getPendingRewards();
                    final int length = pendingRewards.length();
                    for (int i = 0; i < length; ++i) {
                        // Entries are matched by sourceNonce, falling back to nonce when an entry
                        // has none. A match returns true without adding anything, so repeating the
                        // same payload credits it only once.
                        if (!Intrinsics.areEqual(pendingRewards.getJSONObject(i).optString("sourceNonce", pendingRewards.getJSONObject(i).optString("nonce")), this.payload.optString("nonce"))) {
                            continue;
                        }
                        return true;
                    }
                    // The array is capped at 100 entries. When it is full, a new reward is refused
                    // instead of replacing an older one.
                    if (pendingRewards.length() >= 100) {
                        return false;
                    }
                    // Offline rewards keep the payload's nonce, while others get a random UUID.
                    // sourceNonce is always the payload's nonce, so the duplicate check above
                    // finds this entry next time. getString throws when nonce is absent.
                    pendingRewards.put(new JSONObject().put("nonce", this.payload.optBoolean("offline") ? this.payload.getString("nonce") : UUID.randomUUID().toString()).put("sourceNonce", this.payload.getString("nonce")).put("offline", true).put("localCredit", true));
                    final String string = pendingRewards.toString();
                    Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                    // The whole array is rewritten as one string preference.
                    AccountSync.putPref("pendingRewards", string);
                    return true;
                }
                default: {
                    final AccountSync accountSync2 = AccountSync.instance;
                    // The wallet is saved only while the connection generation is blank, which
                    // holds before SessionBootstrap first writes one.
                    if (StringsKt.isBlank(AccountSync.getPref("connectionGeneration"))) {
                        AccountSync.saveWallet(this.payload);
                    }
                    return Unit.INSTANCE;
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
