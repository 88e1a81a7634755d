/*
 * Runs one of three small actions picked by kind over two stored values: wrapping a fetcher
 * factory and a class into a one-pair list, recording why account access stopped, or finding the
 * first regex match.
 */
package app.data;

import app.subscription.AccountSync;
import app.subscription.CodedStateException;

import coil3.fetch.Fetcher;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import kotlin.text.Regex;

public final class PairTask implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public PairTask(int v, Object object0, Object object1) {
        this.kind = v;
        this.first = object0;
        this.second = object1;
    }

    @Override  // p5.a_2
    public final Object invoke() {
        Object object0 = this.second;
        Object object1 = this.first;
        switch(this.kind) {
            case 0: {
                return CollectionsKt.listOf(new Pair(((Fetcher.Factory)object1), ((KClass)object0)));
            }
            case 1: {
                AccountSync accountSync0 = AccountSync.INSTANCE;
                // Acts only when the stored connectionGeneration still equals the given one;
                // otherwise nothing is written.
                if(AccountSync.getPref("connectionGeneration").equals(((String)object1))) {
                    int v = ((CodedStateException)object0).code;
                    // Code 402 stores the Premium message and any other code a generic one; for
                    // example, 401 gives Account access denied (HTTP 401).
                    AccountSync.putPref("stopReason", (v == 402 ? "VPN time has ended. Activate Premium to continue." : "Account access denied (HTTP " + v + ")."));
                    AccountSync.putPref("lease", "0");
                }
                return Unit.INSTANCE;
            }
            default: {
                // Searches from index 0; Kotlin's find returns null when nothing matches.
                return ((Regex)object1).find(((CharSequence)object0), 0);
            }
        }
    }
}
