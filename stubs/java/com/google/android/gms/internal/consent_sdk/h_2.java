// Stand-in for the UMP consent SDK's internal form-manager task (callers name it consent_sdk.h_2).
package com.google.android.gms.internal.consent_sdk;

public final class h_2 implements Runnable {
    private final int kind;
    private final o_2 formManager;

    public h_2(int kind, o_2 formManager) {
        this.kind = kind;
        this.formManager = formManager;
    }

    @Override
    public void run() {
        // Kind 1 runs after a form was shown: a form is shown once, so the form of the last consent
        // update is loaded again for the next show.
        if (kind == 1) {
            formManager.d.set(formManager.c.get());
        }
    }
}
