// Stand-in for the Play Billing Library's internal builder of the setup-details message (callers name it t1).
package com.google.android.gms.internal.play_billing;

public final class t1 extends k0_2 {
    t1(u1_2 message) {
        super(message);
    }

    public void d(boolean value) {
        c();
        ((u1_2) W).known = value;
    }

    public void e(int requestId) {
        c();
        ((u1_2) W).requestId = requestId;
    }
}
