// Stand-in for the Play Billing Library's internal setup-event message (callers name it Y0_2).
package com.google.android.gms.internal.play_billing;

public final class Y0_2 extends k0_2.Message {
    int type;
    u1_2 details;

    public static k0_2 s() {
        return new k0_2(new Y0_2());
    }

    public static void r(Y0_2 message, int type) {
        message.type = type;
    }

    public static void q(Y0_2 message, u1_2 details) {
        message.details = details;
    }

    @Override
    public String toString() {
        return "setup{type=" + type + ", " + details + "}";
    }
}
