// Stand-in for the Play Billing Library's internal log-event message (callers name it r1_2).
package com.google.android.gms.internal.play_billing;

public final class r1_2 extends k0_2.Message {
    a1_2 result;
    long elapsedMs;

    public static k0_2 p() {
        return new k0_2(new r1_2());
    }

    public static void n(r1_2 message, a1_2 result) {
        message.result = result;
    }

    public static void o(r1_2 message, long elapsedMs) {
        message.elapsedMs = elapsedMs;
    }

    @Override
    public String toString() {
        return "log{" + result + ", ms=" + elapsedMs + "}";
    }
}
