package app.data;

import app.subscription.AccountSync;
import app.subscription.CodedStateException;

public final class PairTask implements p5.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public PairTask(int v, Object object0, Object object1) {
        this.kind = v;
        this.first = object0;
        this.second = object1;
    }

    @Override  // p5.a_2
    public final Object a() {
        Object object0 = this.second;
        Object object1 = this.first;
        switch(this.kind) {
            case 0: {
                return a.a_2.z(new a5.b_2(((Q1.a_2)object1), ((q5.d_2)object0)));
            }
            case 1: {
                AccountSync accountSync0 = AccountSync.INSTANCE;
                // The stop reason is recorded only while first still equals the stored connection
                // generation, so a stale failure leaves current state alone.
                if(AccountSync.getPref("connectionGeneration").equals(((String)object1))) {
                    int v = ((CodedStateException)object0).code;
                    // 402 gets the Premium message. Any other code is passed with the surrounding
                    // text to w.p_2.c.
                    AccountSync.putPref("stopReason", (v == 402 ? "VPN time has ended. Activate Premium to continue." : w.p_2.c("Account access denied (HTTP ", v, ").")));
                    // The lease is set to "0" only inside the generation check above.
                    AccountSync.putPref("lease", "0");
                }
                return a5.h_2.a;
            }
            default: {
                return ((y5.h_2)object1).a(((CharSequence)object0));
            }
        }
    }
}
