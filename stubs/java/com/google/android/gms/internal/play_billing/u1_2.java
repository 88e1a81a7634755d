// Stand-in for the Play Billing Library's internal setup-details message (callers name it u1_2).
package com.google.android.gms.internal.play_billing;

public final class u1_2 extends k0_2.Message {
    boolean known;
    int requestId;
    long elapsedMs;

    public static t1 r() {
        return new t1(new u1_2());
    }

    public static void p(u1_2 message, long elapsedMs) {
        message.elapsedMs = elapsedMs;
    }

    @Override
    public String toString() {
        return "details{request=" + requestId + ", known=" + known + ", ms=" + elapsedMs + "}";
    }
}
