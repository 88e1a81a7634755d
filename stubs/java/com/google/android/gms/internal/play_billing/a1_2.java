// Stand-in for the Play Billing Library's internal BillingResult message (callers name it a1_2).
package com.google.android.gms.internal.play_billing;

public final class a1_2 extends k0_2.Message {
    int responseCode;

    public static k0_2 s() {
        return new k0_2(new a1_2());
    }

    public static void r(a1_2 message, int responseCode) {
        message.responseCode = responseCode;
    }

    @Override
    public String toString() {
        return "result{code=" + responseCode + "}";
    }
}
